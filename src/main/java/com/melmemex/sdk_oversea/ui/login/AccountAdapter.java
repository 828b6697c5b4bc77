/*
 * Backs the saved-account selection popup: each row shows an account's nick with its platform logo
 * on the left and a delete icon. Tapping delete opens a confirmation dialog; on confirm the
 * account is hidden (temporary account) or deleted from the database by user id, then removed from
 * the shared list, the list is redrawn, and the listener is told which account went.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.sdk_oversea.PreferencesManager;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.view.DialogCreater;

import java.util.List;

public final class AccountAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Same list object the caller passed in, not a copy, so removals made here are visible to the
     * caller.
     */
    List<Account> accounts;

    private LayoutInflater mInflater;

    /**
     * Must be set before any delete is confirmed, because the confirm handler calls it without a
     * null check.
     */
    AccountRemovedListener listener;

    public AccountAdapter(Context context, List<Account> accounts) {
        super();
        mContext = context;
        this.accounts = accounts;
        mInflater = LayoutInflater.from(mContext);
    }

    public final void setListener(AccountRemovedListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return accounts.size();
    }

    public Object getItem(int position) {
        return accounts.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift down after a row is removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Layout and view ids are looked up by name at runtime through ResourceUtil.
            convertView = mInflater.inflate(ResourceUtil.getResourceId(mContext, "lib_select_account_popup_item", "layout"), null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(mContext, "lib_selected_account_name", "id"));
            holder.deleteView = (ImageView) convertView.findViewById(ResourceUtil.getResourceId(mContext, "lib_selected_account_delete", "id"));
            // Caching the holder on the view lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Account account = accounts.get(position);
        holder.nameView.setText(account.getNick());
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(Account.getPlatformLogoResId(mContext, account.getPlatform())), null, null, null);
        // The click listener is replaced on every bind, so a recycled row deletes the account at
        // its current position, not the one it showed before.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCreater.showCommonDialog(
                        mContext,
                        ResourceUtil.getResourceString(mContext, "AccountAdapter_dialog_tips"),
                        ResourceUtil.getResourceString(mContext, "AccountAdapter_dialog_alert1") + " " + accounts.get(position).getNick() + ResourceUtil.getResourceString(mContext, "AccountAdapter_dialog_alert2"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The account is read again when the user confirms, after the
                                // dialog has been open.
                                Account removedAccount = accounts.get(position);
                                // Platform -1 is the temporary account, which is only hidden
                                if (removedAccount.getPlatform() == Account.PLATFORM_TEMP) {
                                    PreferencesManager.getInstance().saveTempAccountShow(mContext, false);
                                } else {
                                    DatabaseManager.getInstance(mContext).deleteAccount(removedAccount.getUserId());
                                }
                                // The list entry is removed only after the preference or database
                                // change, so both stay in step.
                                accounts.remove(position);
                                notifyDataSetChanged();
                                // Called after the list is already updated and redrawn, so the
                                // listener sees the shortened list.
                                listener.onAccountRemoved(removedAccount);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the dialog and leaves the account
                                // untouched.
                                dialog.dismiss();
                            }
                        });
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        ImageView deleteView;
    }

    /**
     * Lets the hosting screen react to a removal, for example by refreshing what it shows.
     */
    public interface AccountRemovedListener {
        public void onAccountRemoved(Account account);
    }
}

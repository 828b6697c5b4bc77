/*
 * Hosts the customer-service fragments and carries the game server id and role id that the submit
 * screen sends with a question. start() always opens the FAQ screen by its tag. readIntentExtras
 * copies the tag and both ids into fields, and showDefaultFragment then switches to that tag,
 * which getFragmentClass turns into a fragment class. The two ids are written to and read back
 * from saved state, so they survive recreation of the activity.
 */
package com.melmemex.sdk_oversea.ui.customerService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melmemex.sdk_oversea.ui.BaseActivity;

public class CustomerServiceActivity extends BaseActivity {

    /**
     * Protected so that SubmitQuestionFragment, in the same package, can read it directly from its
     * host activity.
     */
    protected String serverId;
    protected String roleId;
    private String fragmentTag;

    /**
     *
     * @param serverId     :当前角色所属的区服id
     * @param roleId       :当前用户角色id
     */
    public static void start(Context context, String serverId, String roleId) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_TAG", "tag_contact_customer_service");
        intent.putExtra("key_server_id_of_game",serverId);
        intent.putExtra("key_role_id_in_game", roleId);
        context.startActivity(intent);
    }

    @Override
    protected final Class<? extends Fragment> getFragmentClass(String tag) {
        // Only the two customer-service tags map to a class, and any other tag, null included,
        // yields null.
        Class<? extends Fragment> fragmentClass = null;
        if ("tag_contact_customer_service".equals(tag)) {
            fragmentClass = ContactServiceFragment.class;
        } else if ("tag_submit_question".equals(tag)) {
            fragmentClass = SubmitQuestionFragment.class;
        }
        return fragmentClass;
    }

    @Override
    protected final void showDefaultFragment() {
        switchFragment(fragmentTag, new Bundle());
    }

    @Override
    protected final void readIntentExtras(Intent intent) {
        // With a null intent the three fields stay null and only an error is logged.
        if (intent != null) {
            fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
            serverId = intent.getStringExtra("key_server_id_of_game");
            roleId = intent.getStringExtra("key_role_id_in_game");
        } else {
            Log.e("CustomerServiceActivity", "start intent is null!!");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serverId = savedInstanceState.getString("key_server_id_of_game");
        roleId = savedInstanceState.getString("key_role_id_in_game");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_server_id_of_game", serverId);
        outState.putString("key_role_id_in_game", roleId);
    }

}

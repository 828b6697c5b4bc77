/*
 * Runs Unity's pay call from start to finish against stubs. The IabHelper stub holds registered
 * products, owned purchases and consumed ones. Analytics records tracked purchases,
 * UnityPlayer.messages collects what Unity is sent, and PlatformServer keeps orders. setUp resets
 * billing and analytics, starts the game, registers the SKU at 120 JPY and logs in as a guest, so
 * every test pays as a logged-in guest. Background steps are waited for with Game.await or
 * awaitUnity before any assertion.
 */
package com.melmemex.sdk_oversea.pay;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.id;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.pay.billing.iab.IabHelper;
import com.melmemex.sdk_oversea.pay.ui.GooglePurchaseActivity;
import com.melmemex.sdk_oversea.ui.home.AccountActivity;
import com.melmemex.sdk_oversea.ui.payVerify.NonagePayVerifyActivity;
import com.metaps.analytics.Analytics;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/**
 * Job 12, pay: Unity's pay(productId, amount, serverId) through the age check, the purchase
 * screen, the server order, the billing purchase, and the report and consume. SDKManager passes
 * serverId as the sku, so the store knows the product under that name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayTest.ToastWithView.class)
public class PayTest {
    /**
     * Robolectric's text toasts have no view; the platform's (the app targets 29) is a
     * LinearLayout around the message, which the purchase screen's custom toast reuses.
     */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        /**
         * Builds the toast through the base shadow, then sets a LinearLayout with one TextView
         * holding the same text as its view; tests read the message back as child 0 of that
         * layout.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            TextView message = new TextView(context);
            message.setText(text);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }

    /**
     * Passed as pay's serverId and registered as the store product, so an order's sku must equal
     * it.
     */
    private static final String SKU = "server1";

    private MainActivity game;

    @Before
    public void setUp() {
        // Billing and analytics are reset before the game starts, so the lists and counts in each
        // test begin empty.
        IabHelper.reset();
        Analytics.purchases.clear();
        game = Game.start();
        IabHelper.registerProduct(SKU, 120, "JPY", "Gem pack");
        login();
    }

    @After
    public void tearDown() {
        IabHelper.reset();
    }

    @Test
    public void paidPurchaseIsOrderedReportedConsumedAndListedAsPaid() {
        IabHelper.setNextPurchasePaid();
        // The Analytics entry joins the product id, the amount "3" as 3.0, and the product's
        // currency.
        game.pay("gem-1", "3", SKU);
        assertEquals("yen prices are tracked in yen", List.of("gem-1 3.0 JPY"), Analytics.purchases);
        GooglePurchaseActivity screen = Game.nextScreen();
        Game.awaitUnity("orderSuccess");
        Game.await(() -> screen.isFinishing());
        assertEquals(1, IabHelper.getConsumed().size());
        PlatformServer.Order order = PlatformServer.orders().get(0);
        // The server's order id goes into the purchase's developer payload, which ties the
        // consumed purchase to its order.
        assertEquals(Long.toString(order.orderId), IabHelper.getConsumed().get(0).getDeveloperPayload());
        assertEquals("gem-1", order.appOrder);
        assertEquals(SKU, order.sku);
        // payStatus 1 marks the order paid; in the unpaid test it stays 0.
        assertEquals(1, order.payStatus);

        EvdavanPlatform.getInstance().startAccountOrderList(game);
        Activity history = Game.nextScreen();
        ListView list = history.findViewById(id(history, "lib_recent_order_listView"));
        // The list carries header or footer rows, so orders are counted on the wrapped adapter.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Game.await(() -> rows.getCount() > 0);
        TextView status = rows.getView(0, null, list).findViewById(id(history, "lib_order_pay_result_textView"));
        // The status shows the price registered for the product, 120 JPY, and not the amount
        // passed to pay.
        assertEquals("Paid 120 JPY", status.getText().toString());
    }

    /**
     * An unpaid purchase still gets "orderSuccess" (sent once the server order exists), then the
     * error toast and the screen closes. When the store nevertheless owns that purchase, the next
     * initSDK's billing connect reports it against its order and consumes it.
     */
    @Test
    public void unpaidPurchaseClosesAndAnOwnedLeftoverIsReportedAtInitSDK() {
        game.pay("gem-2", "3", SKU);
        GooglePurchaseActivity screen = Game.nextScreen();
        Game.awaitUnity("orderSuccess");
        Game.await(() -> screen.isFinishing());
        // The failure text is read from the custom toast's view, which is why ToastWithView gives
        // text toasts a LinearLayout.
        assertEquals("Purchase failed", ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
        PlatformServer.Order order = PlatformServer.orders().get(0);
        assertEquals(0, order.payStatus);
        assertTrue(IabHelper.getConsumed().isEmpty());

        // The owned purchase carries the order id as its payload, so the billing connect at
        // initSDK can find that order, mark it paid and consume the purchase.
        IabHelper.addOwnedPurchase(SKU, Long.toString(order.orderId));
        Game.initSDK(game);
        Game.await(() -> IabHelper.getConsumed().size() == 1);
        assertEquals(1, PlatformServer.order(order.orderId).payStatus);
    }

    /**
     * An age limit from the server puts the age screens before the purchase. Nonage asks for the
     * family's consent: declining buys nothing. Adult with "do not remind again" goes on to the
     * purchase, and that user's later payments skip the age screens.
     */
    @Test
    public void ageLimitAsksFirstAndRemembersNotRemind() {
        // An age limit of 18 set for this app makes pay open NonagePayVerifyActivity before any
        // purchase screen.
        PlatformServer.setAgeLimit(Game.APP_ID, 18);
        game.pay("gem-3", "3", SKU);
        NonagePayVerifyActivity verify = Game.nextScreen();
        click(verify, "nonageBtn");
        click(verify, "lib_falseButton");
        assertTrue(verify.isFinishing());

        game.pay("gem-3", "3", SKU);
        verify = Game.nextScreen();
        click(verify, "adultBtn");
        CheckBox notRemind = verify.findViewById(id(verify, "lib_notRemindAginCheckBox"));
        notRemind.setChecked(true);
        click(verify, "lib_yesButton");
        assertTrue(verify.isFinishing());
        assertTrue(Game.nextScreen() instanceof GooglePurchaseActivity);

        game.pay("gem-3", "3", SKU);
        // The third pay goes straight to the purchase screen. Two orders then exist, from the
        // second and third calls, since the declined first attempt created none.
        assertTrue(Game.nextScreen() instanceof GooglePurchaseActivity);
        Game.await(() -> PlatformServer.orders().size() == 2);
    }

    /** A guest, while guest payment is off, is offered to complete the account; nothing is bought. */
    @Test
    public void guestWhoMayNotPayIsSentToCompleteAccount() {
        // setUp logged in as a guest, so with guest payment off, pay shows a dialog instead of the
        // purchase screen.
        EvdavanPlatform.getInstance().setCanTempUserPay(game, false);
        game.pay("gem-4", "3", SKU);
        Game.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Game.nextScreen() instanceof AccountActivity);
        assertTrue(PlatformServer.orders().isEmpty());
        assertFalse(UnityPlayer.messages.contains("orderSuccess"));
    }

    /**
     * The server refuses the order: 10013 (an invalid game order number) is payFail, other codes
     * orderFail; so is a product the store does not know.
     */
    @Test
    public void refusedOrderIsPayFailFor10013ElseOrderFail() {
        // An empty game order number is what the server refuses with 10013, so Unity gets payFail
        // and the screen closes.
        game.pay("", "3", SKU);
        GooglePurchaseActivity screen = Game.nextScreen();
        Game.awaitUnity("payFail");
        assertTrue(screen.isFinishing());

        game.pay("gem-5", "3", SKU);
        // Waits until the purchase screen has been requested, then turns maintenance on before
        // that screen runs, so its order request is refused with a code other than 10013.
        Game.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PlatformServer.setMaintenance(true);
        Game.nextScreen();
        Game.awaitUnity("orderFail");
        assertFalse(UnityPlayer.messages.contains("orderSuccess"));
        assertTrue(PlatformServer.orders().isEmpty());

        // a product the store does not know: no order, and the order-fail text
        PlatformServer.setMaintenance(false);
        // Clearing the messages lets the orderFail wait below see only this attempt.
        UnityPlayer.messages.clear();
        // This sku was never registered with IabHelper.
        game.pay("gem-6", "3", "not-in-store");
        Game.nextScreen();
        Game.awaitUnity("orderFail");
        Game.idle();
        assertEquals("Could not create the order", ShadowToast.getTextOfLatestToast());
        assertTrue(PlatformServer.orders().isEmpty());
    }

    /** Logs in as a guest through the start screen's quick start. */
    private void login() {
        game.login();
        Activity start = Game.nextScreen();
        click(start, "lib_start_account_quick_start");
        Game.awaitUnity("loginSuccess");
    }
}

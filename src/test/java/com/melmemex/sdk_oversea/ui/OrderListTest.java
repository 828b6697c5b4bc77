/*
 * Robolectric tests for the order list reached from the account home. The first test puts 23
 * orders on the stub server and opens the list. It checks pages of ten, newest first, and that the
 * footer's "more" control appends a page and hides after the last one. It then checks that a pull
 * from the top reloads page one. The second test signs in as a guest with no orders and expects
 * the empty tip instead of the list. order() reads a row through the adapter, and pull() plays a
 * drag gesture into the list.
 */
package com.melmemex.sdk_oversea.ui;

import static com.brimemex.projectx.jp.Game.click;
import static com.brimemex.projectx.jp.Game.view;
import static com.melmemex.sdk_oversea.ui.AccountHomeTest.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.projectx.jp.Game;
import com.brimemex.projectx.jp.MainActivity;
import com.melmemex.sdk_oversea.ui.home.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

/** Order history (job 11): the person center's "more" opens the paged order list. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /** The product shown on the given row of the order list. */
    private static String order(AccountActivity home, int row) {
        ListView list = (ListView) view(home, "lib_recent_order_listView");
        // Header views come before the orders in the adapter, so the count is skipped and row 0 is
        // the first order whatever headers exist. Passing no recycled view makes the adapter build
        // a fresh row.
        View item = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        // The id is looked up by name in the activity's own package. An unknown name gives id 0,
        // findViewById then gives null, and the cast and call fail with a NullPointerException.
        return ((TextView) item.findViewById(home.getResources().getIdentifier(
                "lib_order_product_name_textView", "id", home.getPackageName()))).getText().toString();
    }

    /** A finger pulling the list down from its top by the given pixels, then letting go. */
    private static void pull(View list, int pixels) {
        // All three events share the same down time, so the list takes them as one gesture. The
        // move and the lift come 50 and 100 ms later.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger goes straight down by pixels from y 10: pull(list, 1000) moves to y 1010.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10 + pixels, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10 + pixels, 0));
    }

    @Test
    public void tenAPageMoreAppendsAndPullReloadsPageOne() {
        MainActivity game = Game.start();
        long userId = signIn(game, "ann@mail.example", "secret1");
        // 23 orders give a full first and second page (10, 20 rows) and a partial third page of 3.
        // The prices are 100 times the number, e.g. Gem 5 costs 500.
        for (int i = 1; i <= 23; i++) {
            PlatformServer.addOrder(Game.APP_ID, userId, "Gem " + i, 100 * i);
        }
        game.startAccountHome();
        AccountActivity home = Game.nextScreen();
        Game.await(() -> view(home, "lib_recent_order_listView").getVisibility() == View.VISIBLE);
        click(home, "lib_personCenter_orderMore_textView");
        Game.await(() -> rows(home, "lib_recent_order_listView") == 10);
        // Gem 23 was added last, so row 0 holding it shows the list is newest first.
        assertEquals("Gem 23", order(home, 0));
        ListView list = (ListView) view(home, "lib_recent_order_listView");
        // The footer is the adapter's last item, and its first child is the "more" control.
        View more = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        Game.await(() -> rows(home, "lib_recent_order_listView") == 20);
        more.performClick();
        Game.await(() -> rows(home, "lib_recent_order_listView") == 23);
        // Newest first, row k holds Gem (23 - k), so row 19 is Gem 4.
        assertEquals("Gem 4", order(home, 19));
        // The last page brought 3 orders, fewer than ten, so the control is gone.
        assertEquals(View.GONE, more.getVisibility());

        // The new order is added after 23 rows are loaded, so only a reload can show it.
        PlatformServer.addOrder(Game.APP_ID, userId, "Gem 24", 100);
        pull(list, 1000);
        // Ten rows again means the reload replaced the 23 loaded rows rather than appending.
        Game.await(() -> rows(home, "lib_recent_order_listView") == 10);
        assertEquals("Gem 24", order(home, 0));
        // 24 orders exceed one page, so "more" comes back.
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void emptyHistorySaysSo() {
        // a guest may pay by default, so the guest home links to the order list too
        MainActivity game = Game.start();
        // Quick start on the screen login opens makes the player a guest.
        game.login();
        click(Game.nextScreen(), "lib_start_account_quick_start");
        // The account home is opened only after the login has been reported to the game.
        Game.awaitUnity("loginSuccess");
        game.startAccountHome();
        AccountActivity home = Game.nextScreen();
        // The guest home has its own "more" link, with a different id from the signed-in one.
        click(home, "lib_temp_user_orderMore_textView");
        // The tip view is checked for null first, as view() can answer null until the order list
        // screen has built it.
        Game.await(() -> view(home, "lib_no_order_tipsTextView") != null
                && view(home, "lib_no_order_tipsTextView").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(home, "lib_recent_order_listView").getVisibility());
    }
}

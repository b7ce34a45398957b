/*
 * Robolectric tests of the earnings screens against the local server. MoneyAccounts.credit gives a
 * phone number gold and cash first. The tests then check the figures, ranking label, share card
 * and links of home's EarnActivity, its login-for-result path when logged out, and a share tap
 * made before data arrives. A last test checks the gold conversion on the user package's
 * EarnActivity. The private text helper reads a TextView's text by id.
 */
package com.obrovex.android.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.server.ApiServer;
import com.obrovex.android.server.MoneyAccounts;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.EarnHistoryActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.WithdrawActivity;
import com.obrovex.android.user.WithdrawRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarnActivityTest {

    @Test
    public void earningsFromTheMeTabShowTheAccountRankingShareAndLinks() throws Exception {
        String phone = "13800100011";
        Screens.login(phone);
        // Gives this phone 2500 gold and 500 in cash, the two sources of the totals checked below.
        MoneyAccounts.credit(phone, 2500, 500f, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View mine = home.getWindow().getDecorView();
        mine.findViewById(R.id.tab_mine_tv).performClick();
        // The Me tab's rows appear after the tab click, so this polls until earn_layout is shown
        // before tapping it.
        Screens.waitFor(() -> mine.findViewById(R.id.earn_layout) != null && mine.findViewById(R.id.earn_layout).isShown());
        mine.findViewById(R.id.earn_layout).performClick();

        // The earnings screen is built from the intent the earn row started, so it opens the way
        // the row would open it.
        final EarnActivity earn = Robolectric.buildActivity(EarnActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final View root = earn.getWindow().getDecorView();
        Screens.waitFor(() -> "2500".equals(text(earn, R.id.cur_gold_tv)) && Screens.texts(root).contains("用户0011"));
        assertEquals("1000", text(earn, R.id.textView10));
        // 2500 gold shows as 2.50, a rate of 1000 gold per unit, the same number textView10 shows.
        assertEquals("≈2.50元", text(earn, R.id.jbanlance_tv));
        // The total is the 500 cash plus the 2.50 from gold: 500 + 2.5 = 502.5.
        assertEquals("¥502.5", text(earn, R.id.all_earn_tv));
        // The rank is any run of digits, since it depends on the other accounts on the server.
        assertTrue(text(earn, R.id.top_label).matches("收入排行（我: \\d+名）"));
        assertTrue(Screens.texts(root).contains("¥502.5"));

        // The share card goes through the chooser
        earn.findViewById(R.id.share_income_iv).performClick();
        // The share icon opens a PopupWindow; Robolectric's latest popup is that card.
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("@用户0011", ((TextView) card.getContentView().findViewById(R.id.name_tv)).getText().toString());
        // This share button starts an ACTION_SEND intent wrapped in a chooser, read back from
        // EXTRA_INTENT.
        card.getContentView().findViewById(R.id.imageView_share_1).performClick();
        Intent chooser = shadowOf(earn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The card is dismissed before the link taps below.
        card.dismiss();

        // Parallel arrays: tapping links[i] must start screens[i]; each getNextStartedActivity
        // removes its intent, so every tap is checked alone.
        int[] links = {R.id.withdraw_layout, R.id.withdraw_record_layout, R.id.earn_record_layout, R.id.earn_setting_layout, R.id.task_center_layout};
        Class<?>[] screens = {WithdrawActivity.class, WithdrawRecordActivity.class, EarnHistoryActivity.class, BankAccountActivity.class,
                com.obrovex.android.task.TaskCenterActivity.class};
        for (int i = 0; i < links.length; i++) {
            earn.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(earn).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginFromTheEarningsScreenShowsTheEarnings() throws Exception {
        Screens.settle();
        // Clears the static login state so EarnActivity starts as logged out.
        Config._isLogin = false;
        Config._userToken = null;
        Config._userInfo = null;
        ActivityController<EarnActivity> controller = Robolectric.buildActivity(EarnActivity.class).setup();
        final EarnActivity earn = controller.get();
        // Setting up the logged-out screen starts LoginActivity for a result, read back here.
        ShadowActivity.IntentForResult login = shadowOf(earn).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Pauses and stops the screen as if the login screen covered it; resume below brings it
        // back.
        controller.pause().stop();

        // The user logs in and comes back: the screen shows the earnings and the ranking
        Screens.login("13800240003");
        // Hands the screen the result for the login intent after Screens.login has stored the new
        // user.
        shadowOf(earn).receiveResult(login.intent, LoginActivity.LOGIN_REQUEST_CODE, null);
        controller.resume();
        // A new account has no rank, so the label shows the unranked text, while the list still
        // fills with the ranking entries.
        Screens.waitFor(() -> earn.findViewById(R.id.top_label) != null && "收入排行（我: 未入榜）".equals(text(earn, R.id.top_label))
                && ((ListView) earn.findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }

    @Test
    public void shareBeforeTheEarningsLoadDoesNothing() throws Exception {
        Screens.login("13800240004");
        ApiServer server = ApiServer.start();
        // The server answers nothing until the tap is made
        synchronized (server) {
            EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
            earn.findViewById(R.id.share_income_iv).performClick();
        }
        // With no earnings loaded when share was tapped, no share card popup was opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void profileEarningsConvertTheLoadedGold() throws Exception {
        String phone = "13800260001";
        Screens.login(phone);
        // Only gold this time, 2500 of it and no cash.
        MoneyAccounts.credit(phone, 2500, 0, null);
        // This is the user package's EarnActivity, not the home package class the other tests use.
        final com.obrovex.android.user.EarnActivity earn = Robolectric.buildActivity(com.obrovex.android.user.EarnActivity.class).setup().get();
        Screens.waitFor(() -> earn.findViewById(R.id.content_layout).isShown());
        assertEquals("2500", ((TextView) earn.findViewById(R.id.cur_gold_tv)).getText().toString());
        // 2500 gold at 1000 per unit gives ¥2.50.
        assertEquals("¥2.50", ((TextView) earn.findViewById(R.id.may_earn_tv)).getText().toString());
    }

    private static String text(EarnActivity earn, int id) {
        return ((TextView) earn.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of WithdrawActivity against the server the app's requests reach: a withdrawal
 * is made through the screen and then checked in the balance, the result card and a later screen's
 * ticker; refusals are checked on screen and again by calling RequestApis directly; and the ticker
 * label must stay put once the screen is destroyed. Each test logs in its own phone number and
 * sets up gold and, where needed, a payout account through MoneyAccounts before building the
 * Activity, so that state is in place when the screen loads it. Screen text is read through the
 * text helper and mostly awaited with Screens.waitFor, because it arrives from requests rather
 * than with the layout.
 */
package com.obrovex.android.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.server.MoneyAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Test
    public void withdrawingTakesTheGoldAndShowsInTheTicker() throws Exception {
        // A phone no other test here uses, so the balance and withdrawal records built up below
        // belong to this test alone; its last four digits, 0031, are what the ticker shows further
        // down.
        String phone = "13800100031";
        Screens.login(phone);
        MoneyAccounts.credit(phone, 1500, 0, null);
        MoneyAccounts.bindAccount(phone);
        final WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // The balance text is filled in only after a request returns, so the test waits for it
        // instead of reading it straight after setup.
        Screens.waitFor(() -> "当前：1500".equals(text(screen, R.id.banlance_tv)));
        // 1000 is the gold price of the first option, which the balance drop from 1500 to 500 and
        // the ticker's 1000 below both confirm.
        assertEquals("1000", text(screen, R.id.textView10));

        // The first option is picked, the panel's button pressed, and the withdrawal goes out from
        // the positive button of the dialog that follows.
        screen.findViewById(R.id.tixian_layout1).performClick();
        screen.findViewById(R.id.show_close_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast("申请兑换成功!"));
        // The result card is a PopupWindow, so it is found as the application's latest popup
        // rather than through the Activity's views.
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("¥1", ((TextView) card.getContentView().findViewById(R.id.money_tv)).getText().toString());
        // The position number is not fixed, so only its form is checked.
        assertTrue(((TextView) card.getContentView().findViewById(R.id.position_tv)).getText().toString().matches("第\\d+次"));
        // 1500 gold minus the 1000 just spent.
        Screens.waitFor(() -> "当前：500".equals(text(screen, R.id.banlance_tv)));

        // A fresh screen loads the ticker again and must show this withdrawal: the phone's tail
        // 0031 and the 1000 gold used for ¥1.
        final WithdrawActivity next = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Screens.waitFor(() -> "用户0031  使用1000".equals(text(next, R.id.notice_label)));
        assertEquals("兑换了1元", text(next, R.id.money_tv_right));
        // At least this withdrawal is counted, and others may be as well, so only a lower bound
        // holds.
        assertTrue(Integer.parseInt(text(next, R.id.total_ex_tv)) >= 1);
    }

    @Test
    public void withdrawalsWithoutAccountOrOverTheBalanceAreRefusedAndChangeNothing() throws Exception {
        String phone = "13800100032";
        Screens.login(phone);
        MoneyAccounts.credit(phone, 1500, 0, null);
        // The API is called directly to send what the screen would not, showing the server refuses
        // on its own.
        RequestApis api = RequestFactory.getInstance().api();

        // Without a payout account the screen sends the user to set one, and the server refuses
        final WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Screens.waitFor(() -> "当前：1500".equals(text(screen, R.id.banlance_tv)));
        screen.findViewById(R.id.tixian_layout1).performClick();
        screen.findViewById(R.id.show_close_tv).performClick();
        // Without an account the screen opens no dialog; it shows the toast and starts
        // BankAccountActivity instead.
        assertEquals("请先设置提现账号", ShadowToast.getTextOfLatestToast());
        assertEquals(BankAccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server's refusal carries the same text as the screen's toast.
        BaseResponse refused = api.requestWithdraw(1).blockingFirst();
        assertFalse(refused.isSuccess());
        assertEquals("请先设置提现账号", refused.getRm());

        // Over the balance: the screen says so, and the server refuses what is sent anyway
        MoneyAccounts.bindAccount(phone);
        // The second option costs 2000 gold, as the third test's ticker shows, which is more than
        // the 1500 credited.
        screen.findViewById(R.id.tixian_layout2).performClick();
        screen.findViewById(R.id.show_close_tv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉,您的好看头条不足", shadowOf(dialog).getMessage().toString());
        refused = api.requestWithdraw(2).blockingFirst();
        assertFalse(refused.isSuccess());
        assertEquals("您的金币余额不足", refused.getRm());

        // Neither refused request may touch the balance, leave a withdrawal record or add to the
        // daily gold list, which keeps a single entry.
        assertEquals(1500, api.getProfitInfo().blockingFirst().getData().getGold());
        assertTrue(api.getWithdrawList().blockingFirst().getData().getList().isEmpty());
        assertTrue(api.getDailyGoldList("", 0, 0, 0).blockingFirst().getData().getList().size() == 1);
    }

    @Test
    public void theTickerStopsWithTheScreen() throws Exception {
        String phone = "13800260004";
        Screens.login(phone);
        // 3000 gold covers both withdrawals below, 1000 for the first option and 2000 for the
        // second.
        MoneyAccounts.credit(phone, 3000, 0, null);
        MoneyAccounts.bindAccount(phone);
        RequestFactory.getInstance().api().requestWithdraw(1).blockingFirst();
        RequestFactory.getInstance().api().requestWithdraw(2).blockingFirst();
        ActivityController<WithdrawActivity> controller = Robolectric.buildActivity(WithdrawActivity.class).setup();
        final WithdrawActivity screen = controller.get();
        // The label is awaited at the 2000 entry so that the state just before destroy is known.
        Screens.waitFor(() -> "用户0004  使用2000".equals(text(screen, R.id.notice_label)));

        controller.pause().stop().destroy();
        // Advancing the main looper by two seconds runs any update posted for that time; the label
        // keeping its entry shows nothing scheduled still changes it after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("用户0004  使用2000", text(screen, R.id.notice_label));
    }

    /**
     * Casts without a check, so an id that is not a TextView on that screen throws.
     */
    private static String text(WithdrawActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

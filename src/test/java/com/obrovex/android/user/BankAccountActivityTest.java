/*
 * Drives the bank account screen under Robolectric: it picks the WeChat pay option, types an
 * account and a name, requests an SMS code and saves, then reloads the screen to see what the
 * server stored. A save takes effect only with the code the ApiServer issued for the logged-in
 * phone. The code request is refused on the screen when the account has no phone.
 */
package com.obrovex.android.user;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.server.ApiServer;
import com.obrovex.android.server.MoneyAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankAccountActivityTest {

    @Test
    public void accountIsSavedOnlyWithTheSmsCodeAndShownAgain() throws Exception {
        // Screens.settle hands back the server, which is how the test reads the issued code.
        final ApiServer server = Screens.settle();
        final String phone = "13800100001";
        Screens.login(phone);
        final BankAccountActivity screen = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        // The screen loads its info on create and again on resume; both fill the form
        Screens.settle();
        // No account is saved yet, so the editing form is shown.
        assertTrue(screen.findViewById(R.id.setting_layout).isShown());

        // Picks the WeChat pay option before the form is filled.
        screen.findViewById(R.id.wxpay_layout).performClick();
        ((EditText) screen.findViewById(R.id.account_et)).setText("wx_100001");
        ((EditText) screen.findViewById(R.id.name_et)).setText("张三");
        screen.findViewById(R.id.get_smscode_tv).performClick();
        // The toast masks the phone's middle digits: 13800100001 is shown as 138****0001.
        Screens.waitFor(() -> "发送成功，请您在手机138****0001查收验证码".equals(ShadowToast.getTextOfLatestToast()));

        // A wrong code saves nothing
        ((EditText) screen.findViewById(R.id.smscode_et)).setText(server.smsCode(phone).equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.save_tv).performClick();
        Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save keeps the form open.
        assertTrue(screen.findViewById(R.id.setting_layout).isShown());
        // The server still holds no account.
        assertNull(RequestFactory.getInstance().api().getBankInfo().blockingFirst().getData().getAccount());

        ((EditText) screen.findViewById(R.id.smscode_et)).setText(server.smsCode(phone));
        screen.findViewById(R.id.save_tv).performClick();
        // A correct code switches the screen to the saved view.
        Screens.waitFor(() -> screen.findViewById(R.id.show_layout).isShown());
        assertEquals("新的设置已成功生效", ShadowToast.getTextOfLatestToast());

        // A second save on the same screen still sends the loaded phone, and a new code goes to it
        screen.findViewById(R.id.change_account_tv).performClick();
        // Moves the main looper clock on 61 seconds so the delayed work posted by the first code
        // request has run before the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.findViewById(R.id.get_smscode_tv).performClick();
        Screens.waitFor(() -> "发送成功，请您在手机138****0001查收验证码".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.smscode_et)).setText(server.smsCode(phone));
        ((EditText) screen.findViewById(R.id.account_et)).setText("wx_100001b");
        // smsCode now returns the newly issued code, and only the account text changed.
        screen.findViewById(R.id.save_tv).performClick();
        // The saved view shows the new account without a reload.
        Screens.waitFor(() -> "wx_100001b".equals(((TextView) screen.findViewById(R.id.bank_account_tv)).getText().toString()));
        assertEquals("新的设置已成功生效", ShadowToast.getTextOfLatestToast());

        // A fresh screen shows what the server stored: the second account, the name typed earlier,
        // and the form hidden.
        final BankAccountActivity again = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        Screens.waitFor(() -> again.findViewById(R.id.show_layout).isShown());
        assertEquals("wx_100001b", ((TextView) again.findViewById(R.id.bank_account_tv)).getText().toString());
        assertEquals("张三", ((TextView) again.findViewById(R.id.bank_name_tv)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.setting_layout).getVisibility());
    }

    @Test
    public void userWithoutPhoneIsToldToBindOne() throws Exception {
        Screens.login("13800100002");
        // Removes the phone from the server record after login, so the info the screen loads has
        // none.
        MoneyAccounts.dropPhone("13800100002");
        final BankAccountActivity screen = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        // The screen loads its info on create and again on resume; both fill the form
        Screens.settle();
        assertTrue(screen.findViewById(R.id.setting_layout).isShown());

        screen.findViewById(R.id.get_smscode_tv).performClick();
        // Checked straight after the click without waiting, so the refusal comes before any code
        // request.
        assertEquals("您需要先绑定手机号，才能提现", ShadowToast.getTextOfLatestToast());
    }
}

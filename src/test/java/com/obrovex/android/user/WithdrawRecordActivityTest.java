/*
 * A Robolectric test that makes two withdrawals for a freshly credited user with a bound account
 * through RequestApis, then opens WithdrawRecordActivity and checks its texts: the newer ¥2.0
 * record is listed before the ¥1.0 one and a state text is shown.
 */
package com.obrovex.android.user;

import android.view.View;

import com.obrovex.android.Screens;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.server.MoneyAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WithdrawRecordActivityTest {

    @Test
    public void recordsListTheUsersWithdrawalsWithTheirState() throws Exception {
        String phone = "13800100033";
        Screens.login(phone);
        MoneyAccounts.credit(phone, 3000, 0, null);
        MoneyAccounts.bindAccount(phone);
        RequestFactory.getInstance().api().requestWithdraw(1).blockingFirst();
        RequestFactory.getInstance().api().requestWithdraw(2).blockingFirst();

        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        // Waits for the older record, as the list comes from a request after setup.
        Screens.waitFor(() -> Screens.texts(root).contains("提现金额： ¥1.0"));
        List<String> texts = Screens.texts(root);
        // The full text list is the failure message, so a wrong order shows what was on screen.
        assertTrue(texts.toString(), texts.indexOf("提现金额： ¥2.0") < texts.indexOf("提现金额： ¥1.0"));
        assertTrue(texts.toString(), texts.contains("审核中"));
    }
}

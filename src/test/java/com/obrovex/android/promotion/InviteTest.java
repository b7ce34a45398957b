/*
 * Robolectric tests of the invite flows against the local server. Screens.login creates or
 * switches to an account and returns its UserBean, so a test sets up several accounts and the last
 * login is the current user. The tests cover ShoutuActivity opened from the Me tab, with its code
 * copy, share and rules page. They cover EnterCodeActivity, which refuses some codes and accepts
 * only one per user. They cover DevoteListActivity's two tabs, which list disciples and the
 * disciples' own disciples with their contributions. The enter helper types and submits a code
 * without waiting.
 */
package com.obrovex.android.promotion;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.server.ApiServer;
import com.obrovex.android.server.MoneyAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void inviteFromTheMeTabCopiesAndSharesTheCodeAndOpensTheRules() throws Exception {
        UserBean user = Screens.login("13800100041");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View mine = home.getWindow().getDecorView();
        mine.findViewById(R.id.tab_mine_tv).performClick();
        // The row is tapped only once the static _devoteConfBean has loaded, since the rate texts
        // checked below come from it.
        Screens.waitFor(() -> Config._devoteConfBean != null && mine.findViewById(R.id.shoutu_layout) != null);
        mine.findViewById(R.id.shoutu_layout).performClick();

        ShoutuActivity shoutu = Robolectric.buildActivity(ShoutuActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(user.getPromo_code(), text(shoutu, R.id.code_tv));
        // The text must hold the config's threshold 10 and factor 0.2.
        assertTrue(text(shoutu, R.id.rate_tv).contains("获得超过10好看头条时，您还能得到TA的0.2倍同等好看头条奖励"));
        ClipboardManager clipboard = (ClipboardManager) shoutu.getSystemService(Context.CLIPBOARD_SERVICE);
        shoutu.findViewById(R.id.code_copy_tv).performClick();
        // The copy button puts exactly the user's promo code as the clipboard's first item.
        assertEquals(user.getPromo_code(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shoutu.findViewById(R.id.imageView_share_1).performClick();
        Intent chooser = shadowOf(shoutu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with the invite path followed by the user's code; the text is
        // also the failure message.
        assertTrue(text, text.endsWith("/invite/" + user.getPromo_code()));

        shoutu.findViewById(R.id.help_iv).performClick();
        PromoRuleActivity rules = Robolectric.buildActivity(PromoRuleActivity.class, shadowOf(shoutu).getNextStartedActivity()).setup().get();
        assertEquals("每当徒弟完成日常任务获得超过10好看头条时，师傅能得到徒弟的0.2倍同等好看头条奖励。\n"
                + "每当徒孙完成日常任务获得超过10好看头条时，师祖能得到徒孙的0.1倍同等好看头条奖励。", text(rules, R.id.rate_tv));
    }

    @Test
    public void inviteCodeIsTakenOnceAndOwnUnknownOrSecondCodesAreRefused() throws Exception {
        UserBean master = Screens.login("13800100042");
        UserBean other = Screens.login("13800100043");
        // Logging in as this user last makes it the current user for the entries below.
        UserBean user = Screens.login("13800100044");

        // Each pair is a code to enter and the toast it must cause: the user's own code, then a
        // code no account has.
        String[][] refused = {{user.getPromo_code(), "不能填写自己的邀请码"}, {"ZJ0", "邀请码不存在"}};
        for (String[] code : refused) {
            EnterCodeActivity screen = enter(code[0]);
            Screens.waitFor(() -> code[1].equals(ShadowToast.getTextOfLatestToast()));
            // A refused code leaves the entry screen open.
            assertFalse(screen.isFinishing());
        }
        EnterCodeActivity screen = enter(master.getPromo_code());
        // An accepted code finishes the screen, and the toast confirms the link to master.
        Screens.waitFor(screen::isFinishing);
        assertEquals("恭喜您拜师成功，快去向师父请教赚钱秘诀吧", ShadowToast.getTextOfLatestToast());
        // Once a code has been accepted, any other code is refused and the screen stays open.
        screen = enter(other.getPromo_code());
        Screens.waitFor(() -> "您已经填写过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        Screens.login("13800100042");
        // Back as master, the first entry of page 1 of its devote list is the user who entered its
        // code.
        assertEquals(user.getName(), RequestFactory.getInstance().api().getDevoteList(1).blockingFirst().getData().getList().get(0).getUinfo().getName());
        Screens.login("13800100043");
        // The refused code left the other account with no entries.
        assertTrue(RequestFactory.getInstance().api().getDevoteList(1).blockingFirst().getData().getList().isEmpty());
    }

    @Test
    public void disciplesTabsListDisciplesAndTheirDisciplesWithTheirContribution() throws Exception {
        // This account gets no disciples; it is used for the empty case at the end.
        Screens.login("13800100045");
        UserBean master = Screens.login("13800100046");
        UserBean disciple = Screens.login("13800100047");
        // Logged in as 0047, this makes 0047 a disciple of master 0046.
        RequestFactory.getInstance().api().sendPromoCode(master.getPromo_code()).blockingFirst();
        MoneyAccounts.credit("13800100047", 30, 0, null);
        MoneyAccounts.credit("13800100047", 30, 0, null);
        // Three credits, 30, 30 and 10; only amounts above 10 count for the master.
        MoneyAccounts.credit("13800100047", 10, 0, null);
        Screens.login("13800100048");
        RequestFactory.getInstance().api().sendPromoCode(disciple.getPromo_code()).blockingFirst();
        // Account 0048 becomes 0047's disciple, so for 0046 it is a disciple's disciple, and earns
        // 50.
        MoneyAccounts.credit("13800100048", 50, 0, null);

        Screens.login("13800100046");
        DevoteListActivity screen = Robolectric.buildActivity(DevoteListActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(root).contains("用户0047"));
        // Two gold credits above the limit of 10, at 0.2 each
        assertTrue(Screens.texts(root).containsAll(java.util.Arrays.asList("1", "12", "0.01")));

        screen.findViewById(R.id.tab_tusun_tv).performClick();
        Screens.waitFor(() -> Screens.texts(root).contains("用户0048"));
        // The disciple's disciple gives at 0.1: 50 × 0.1 = 5.
        assertTrue(Screens.texts(root).contains("5"));
        // With an entry listed, the empty-state view of that tab stays hidden.
        assertFalse(screen.findViewById(R.id.no_tu_sun).isShown());

        // Switching to the tusun tab before the tudi list arrives (the server answers once it is free): each list
        // still fills its own page
        ApiServer server = Screens.settle();
        DevoteListActivity quick;
        // Holding the server's monitor while building the screen and switching tabs keeps the
        // first list request from being answered until the block ends.
        synchronized (server) {
            quick = Robolectric.buildActivity(DevoteListActivity.class).setup().get();
            quick.findViewById(R.id.tab_tusun_tv).performClick();
        }
        final View quickRoot = quick.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(quickRoot).contains("用户0048"));
        quick.findViewById(R.id.tab_tudi_tv).performClick();
        Screens.waitFor(() -> Screens.texts(quickRoot).contains("用户0047"));
        // one disciple and one disciple's disciple: both pages' headers count one
        android.view.ViewGroup pages = quick.findViewById(R.id.viewPager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each child of the pager is one tab's page, and each header's man_count_tv must read
            // 1.
            assertEquals("1", ((TextView) pages.getChildAt(i).findViewById(R.id.man_count_tv)).getText().toString());
        }

        // Nobody entered this user's code: the popup that leads to inviting, and the empty tusun tab
        Screens.login("13800100045");
        DevoteListActivity empty = Robolectric.buildActivity(DevoteListActivity.class).setup().get();
        // With no disciples, the screen opens a popup; polling waits until it holds its go_tv
        // button.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.go_tv) != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.close_btn).performClick();
        empty.findViewById(R.id.tab_tusun_tv).performClick();
        // The tusun tab then shows its no_tu_sun empty view.
        Screens.waitFor(() -> empty.findViewById(R.id.no_tu_sun).isShown());
    }

    /**
     * Builds a fresh entry screen for each code, types it and submits; callers wait for the toast
     * or finish themselves.
     */
    private static EnterCodeActivity enter(String code) {
        EnterCodeActivity screen = Robolectric.buildActivity(EnterCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.code_et)).setText(code);
        screen.findViewById(R.id.submit_btn).performClick();
        return screen;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

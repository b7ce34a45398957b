/*
 * Drives login under Robolectric against the ApiServer that Screens.settle returns. It covers
 * SMS-code login started from the Me tab, the refusals for a missed or cancelled captcha and for a
 * wrong code, and WeChat login that binds a phone on first use. The captcha is passed or missed by
 * reading the gap position out of SwipeCaptchaView and moving the drag bar with its listener
 * called by hand, and each captcha screen's result is handed back to the login screen that started
 * it. Codes are read from the server, and a wrong code is always one that differs from the issued
 * one.
 */
package com.obrovex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.mcxtzhang.captchalib.SwipeCaptchaView;
import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.server.ApiServer;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMS-code login from the Me tab through the slide captcha, WeChat login with binding a phone, and their rule cases.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Source of the SMS codes the server issued.
     */
    private ApiServer server;

    @Before
    public void loggedOut() throws Exception {
        server = Screens.settle();
        // Config's session fields are static; clearing them, user info included, makes every test
        // start logged out.
        Config._isLogin = false;
        Config._userInfo = null;
        Config._userToken = null;
        Config._unreadCount = 0;
    }

    @Test
    public void smsLoginFromTheMeTabShowsTheUser() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View root = home.get().getWindow().getDecorView();
        root.findViewById(R.id.tab_mine_tv).performClick();
        // While logged out, the Me tab shows the login avatar row, which opens LoginActivity.
        Screens.waitFor(() -> root.findViewById(R.id.logout_avatar_layout).isShown());
        root.findViewById(R.id.logout_avatar_layout).performClick();
        // Kept so that login's result can be delivered back as the answer to this intent.
        Intent loginIntent = shadowOf(home.get()).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        String phone = "13800090001";
        // Switches the login form to the SMS-code mode before the phone is typed.
        login.findViewById(R.id.use_code_tv).performClick();
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        passCaptcha(login);
        // The code is sent and its answer has reached the screen
        Screens.waitFor(() -> server.smsCode(phone) != null);
        Screens.settle();
        ((EditText) login.findViewById(R.id.smscode_et)).setText(server.smsCode(phone));
        login.findViewById(R.id.login_tv).performClick();
        // A successful login finishes the screen.
        Screens.waitFor(login::isFinishing);

        // The login screen reports success with LOGIN_REQUEST_CODE as its result code.
        assertEquals(LoginActivity.LOGIN_REQUEST_CODE, shadowOf(login).getResultCode());
        home.pause();
        // Home is paused while the result arrives, as it would be behind the login screen.
        shadowOf(home.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // The next activity intent recorded on the application is passed to home as a new intent
        // before home resumes.
        home.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
        // 12 is the new account's unread count, which shows once the logged-in Me tab has loaded.
        Screens.waitFor(() -> Screens.texts(root).contains("12"));
        // The default name ends in the phone's last four digits.
        assertTrue(Screens.texts(root).contains("用户0001"));
        assertEquals("0", ((android.widget.TextView) root.findViewById(R.id.jc_textView10)).getText().toString());
        // The session Config holds is the user for this phone.
        assertEquals(phone, Config._userInfo.getPhone());
    }

    @Test
    public void wrongCodeAndFailedOrCancelledCaptchaAreRefused() throws Exception {
        String phone = "13800090002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.use_code_tv).performClick();
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);

        // A swipe that misses the gap keeps the captcha open and sends nothing
        login.findViewById(R.id.get_smscode_tv).performClick();
        // The code button opens the captcha screen instead of asking for a code directly.
        Intent intent = shadowOf(login).getNextStartedActivity();
        LoginCodeActivity captcha = Robolectric.buildActivity(LoginCodeActivity.class, intent).setup().get();
        swipe(captcha, false);
        assertFalse(captcha.isFinishing());
        // Cancelling it closes the login too, without a code
        captcha.findViewById(R.id.left_btn).performClick();
        // The cancel result goes back to login, which then finishes.
        shadowOf(login).receiveResult(intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        assertTrue(login.isFinishing());
        // No code was issued for the phone.
        assertNull(server.smsCode(phone));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.use_code_tv).performClick();
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        passCaptcha(login);
        // The code is sent and its answer has reached the screen
        Screens.waitFor(() -> server.smsCode(phone) != null);
        Screens.settle();
        ((EditText) login.findViewById(R.id.smscode_et)).setText(server.smsCode(phone).equals("0000") ? "1111" : "0000");
        // The code typed above is chosen to differ from the issued one, so the server has to
        // refuse it.
        login.findViewById(R.id.login_tv).performClick();
        Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused code leaves the session logged out.
        assertFalse(Config._isLogin);
    }

    @Test
    public void wechatFirstLoginBindsAPhoneAndTheSecondLogsStraightIn() throws Exception {
        // Sets the unionid the WeChat login step uses; this one is new to the server.
        UMShareAPI.unionid = "wx_union_9002";
        String phone = "13800090003";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A first WeChat login makes an account without a phone and asks for a phone on the same
        // screen.
        login.findViewById(R.id.wxlogin_tv).performClick();
        LoginActivity first = login;
        Screens.waitFor(() -> first.findViewById(R.id.bind_phone_layout).isShown());
        // The new account gets the default WeChat name and becomes the session before any phone is
        // bound.
        assertEquals("微信用户", Config._userInfo.getName());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.reg_phone_et)).setText(phone);
        // The bind form has its own code button, and no captcha is passed here.
        login.findViewById(R.id.reg_get_smscode_tv).performClick();
        // The code is sent and its answer has reached the screen
        Screens.waitFor(() -> server.smsCode(phone) != null);
        Screens.settle();
        ((EditText) login.findViewById(R.id.reg_smscode_et)).setText(server.smsCode(phone).equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.reg_tv).performClick();
        Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.reg_smscode_et)).setText(server.smsCode(phone));
        login.findViewById(R.id.reg_tv).performClick();
        Screens.waitFor(first::isFinishing);
        // Binding ends like a login, with LOGIN_REQUEST_CODE as the result.
        assertEquals(LoginActivity.LOGIN_REQUEST_CODE, shadowOf(login).getResultCode());
        // auth returns the user for the token now held, which carries both the phone and the
        // unionid.
        UserBean bound = RequestFactory.getInstance().api().auth().blockingFirst().getData();
        assertEquals(phone, bound.getPhone());
        assertEquals("wx_union_9002", bound.getWx_unionid());

        // Logs out locally only; the unionid is unchanged, so the second login finds the bound
        // account.
        Config._isLogin = false;
        Config._userToken = null;
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        second.findViewById(R.id.wxlogin_tv).performClick();
        // The bound account logs straight in, and the screen finishes with no bind step.
        Screens.waitFor(second::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The same account id as the one bound above.
        assertEquals(bound.getId(), Config._userInfo.getId());
        assertEquals(phone, Config._userInfo.getPhone());
    }

    // Gets a code: the captcha screen opens, the swipe meets its gap and its result goes back to the login
    private static void passCaptcha(LoginActivity login) throws Exception {
        login.findViewById(R.id.get_smscode_tv).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        LoginCodeActivity captcha = Robolectric.buildActivity(LoginCodeActivity.class, intent).setup().get();
        swipe(captcha, true);
        // The matched swipe finishes the captcha screen.
        assertTrue(captcha.isFinishing());
        shadowOf(login).receiveResult(intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
    }

    private static void swipe(Activity captchaScreen, boolean ontoGap) throws Exception {
        SwipeCaptchaView captcha = captchaScreen.findViewById(R.id.swipeCaptchaView);
        SeekBar bar = captchaScreen.findViewById(R.id.dragBar);
        // The gap position is read only after the view is laid out and has a width.
        Screens.waitFor(() -> captcha.getWidth() > 0);
        // gapX is a private field of SwipeCaptchaView, read by reflection to learn where the gap
        // lies.
        Field gapX = SwipeCaptchaView.class.getDeclaredField("gapX");
        gapX.setAccessible(true);
        int gap = gapX.getInt(captcha);
        // setProgress does not call the touch-tracking callbacks, so start and stop are called by
        // hand around it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // A miss goes to the end of the bar farthest from the gap: with max 100, a gap at 70 sets
        // 0 and a gap at 30 sets 100.
        bar.setProgress(ontoGap ? gap : gap > bar.getMax() / 2 ? 0 : bar.getMax());
        listener.onStopTrackingTouch(bar);
    }
}

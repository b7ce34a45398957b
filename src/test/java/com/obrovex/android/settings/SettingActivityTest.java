/*
 * Logs a phone in and opens the home's mine tab until the logged-in avatar area shows. It then
 * opens settings from the intent the home started, taps logout there, and checks that the home
 * shows the logged-out layout, that Config._isLogin is false and that no local user is stored.
 */
package com.obrovex.android.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void loggingOutShowsTheLoggedOutMineTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Screens.login("13800003333");

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final View root = controller.get().getWindow().getDecorView();
        root.findViewById(R.id.tab_mine_tv).performClick();
        // The null check comes first because the logged-in layout may not be in the view tree yet,
        // and calling isShown on null would throw.
        Screens.waitFor(() -> root.findViewById(R.id.login_avatar_layout) != null && root.findViewById(R.id.login_avatar_layout).isShown());
        // the tab's user/auth answer lands before the logout, as it does for a reader who looks at the tab first
        Screens.settle();

        root.findViewById(R.id.setting_btn).performClick();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // The home is paused while settings is in front and resumed after logout, so the
        // logged-out view is checked once the home is back in front, as when a user returns from
        // settings.
        controller.pause();
        setting.findViewById(R.id.logout_btn).performClick();
        controller.resume();

        Screens.waitFor(() -> root.findViewById(R.id.logout_avatar_layout).isShown());
        assertFalse(root.findViewById(R.id.login_avatar_layout).isShown());
        assertFalse(Config._isLogin);
        // The stored user must be gone as well as the in-memory flag.
        assertNull(UserBean.localUserBean(context));
    }
}

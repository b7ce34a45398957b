package com.obrovex.android.task;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.user.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task hall (#11, jobs 1 and 5): the normal tab's first page, the agency check on the high tab, the agency
 * application and the high tab's tasks after it; the Tasks tab that hosts the task center and the hall (#15).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskHallTest {

    // Clicks the view with that text, or the first clickable parent of it (the tab strips)
    static void click(View root, String text) {
        View v = Screens.byText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    // The Me tab's row that leads to a screen: the started screen, built
    static <T extends Activity> T fromMeTab(int row, Class<T> screen) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        root.findViewById(R.id.tab_mine_tv).performClick();
        Screens.waitFor(() -> root.findViewById(R.id.login_avatar_layout) != null && root.findViewById(R.id.login_avatar_layout).isShown());
        root.findViewById(row).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    // The task hall (home.TaskActivity) from the Me tab's task hall row
    private static View openHall() throws Exception {
        return fromMeTab(R.id.task_center_layout, com.obrovex.android.home.TaskActivity.class).getWindow().getDecorView();
    }

    /**
     * Robolectric's ActivityThread has no system context, so the sandbox check that a hosted activity's launch makes
     * (LocalActivityManager, the Tasks tab's pages) throws; a device answers false for the app's own activities.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandboxActivity {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Test
    public void tasksTabHostsTheTaskCenterAndTheHall() throws Exception {
        Screens.login("13800150001");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        root.findViewById(R.id.tab_task_tv).performClick();
        Screens.waitFor(() -> Screens.texts(root).contains("完善个人资料") && Screens.texts(root).contains("注册理财账户"));
        assertTrue(Screens.texts(root).contains("立即签到"));

        // The tab strip moves the pager; sign-in on the center's page credits the gold
        // (Each page is a window's decor view, which findViewById does not search from the home screen's root.)
        root.findViewById(R.id.tab_007_tv).performClick();
        assertEquals(1, ((ViewPager) root.findViewById(R.id.taskviewPager)).getCurrentItem());
        click(root, "立即签到");
        Screens.waitFor(() -> Screens.texts(root).contains("已签到"));
        assertEquals(10, RequestFactory.getInstance().api().auth().blockingFirst().getData().getProfile().getGold());

        // A hall row opens its task
        View row = Screens.byText(root, "注册理财账户");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("101", task.getStringExtra("taskid"));

        // Logged out, the tab asks for a login
        Config._isLogin = false;
        Config._userToken = null;
        Config._userInfo = null;
        Activity out = Robolectric.buildActivity(HomeActivity.class).setup().get();
        out.findViewById(R.id.tab_task_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("您需要先登录才能完成任务"));
        ShadowActivity.IntentForResult login = shadowOf(out).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode & 0xffff);
    }

    @Test
    public void tasksTabResumesItsPagesAndDestroysThemWithTheHome() throws Exception {
        Screens.login("13800240001");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final View root = controller.get().getWindow().getDecorView();
        root.findViewById(R.id.tab_task_tv).performClick();
        Screens.waitFor(() -> Screens.texts(root).contains("完善个人资料") && Screens.texts(root).contains("注册理财账户"));
        // One page at a time is resumed: the hall, started last; the center is only started
        Activity center = (Activity) Screens.byText(root, "完善个人资料").getContext();
        Activity hall = (Activity) Screens.byText(root, "注册理财账户").getContext();
        assertEquals(Lifecycle.State.RESUMED, ((AppCompatActivity) hall).getLifecycle().getCurrentState());
        assertEquals(Lifecycle.State.STARTED, ((AppCompatActivity) center).getLifecycle().getCurrentState());

        controller.pause().stop().destroy();
        assertTrue(hall.isDestroyed());
        assertTrue(center.isDestroyed());
    }

    @Test
    public void hallListsNormalTasksOnOpenAndOffersAgencyOnHighTab() throws Exception {
        Screens.login("13800110001");
        final View root = openHall();

        Screens.waitFor(() -> Screens.texts(root).contains("注册理财账户"));
        assertTrue(Screens.texts(root).contains("填写用户问卷"));
        assertFalse(Screens.texts(root).contains("信用卡办理推广"));

        click(root, "高额");
        Screens.waitFor(() -> Screens.byText(root, "申请成为代理") != null);
        assertEquals("您需要先申请成为代理，才能认领高级任务哦", ShadowToast.getTextOfLatestToast());
        click(root, "申请成为代理");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestAgencyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedHighTabRefreshStopsItsSpinner() throws Exception {
        Screens.login("13800240002");
        final View root = openHall();
        click(root, "高额");
        Screens.waitFor(() -> Screens.byText(root, "申请成为代理") != null);
        Screens.settle();
        View page = Screens.byText(root, "申请成为代理");
        while (page.findViewById(R.id.refresh_layout) == null) {
            page = (View) page.getParent();
        }
        SmartRefreshLayout high = (SmartRefreshLayout) page.findViewById(R.id.refresh_layout);
        // A pull on the high tab by a user who is no agency: the server refuses the list and the spinner stops
        final int toasts = ShadowToast.shownToastCount();
        high.autoRefresh(0);
        Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("您需要先申请成为代理，才能认领高级任务哦", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) ReflectionHelpers.getField(high, "refreshing"));
    }

    @Test
    public void agencyApplicationUnlocksTheHighTab() throws Exception {
        Screens.login("13800110002");
        final View root = openHall();
        click(root, "高额");
        Screens.waitFor(() -> Screens.byText(root, "申请成为代理") != null);
        click(root, "申请成为代理");
        Context context = RuntimeEnvironment.getApplication();
        final Activity agency = Robolectric.buildActivity(RequestAgencyActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) agency.findViewById(R.id.co_et)).setText("速达推广");
        ((EditText) agency.findViewById(R.id.busi_et)).setText("信用卡推广");
        ((EditText) agency.findViewById(R.id.city_et)).setText("杭州");
        ((EditText) agency.findViewById(R.id.guimo_et)).setText("50");
        ((EditText) agency.findViewById(R.id.phone_et)).setText("13800110002");
        ((EditText) agency.findViewById(R.id.proposerName_et)).setText("王五");
        agency.findViewById(R.id.submit_tv).performClick();
        Screens.waitFor(agency::isFinishing);
        assertEquals("申请已通过，您已成为代理", ShadowToast.getTextOfLatestToast());

        click(root, "普通");
        click(root, "高额");
        Screens.waitFor(() -> Screens.texts(root).contains("信用卡办理推广"));
        assertTrue(Screens.texts(root).contains("¥50~120"));
        assertTrue(Screens.byText(root, "申请成为代理") == null);

        // The application is kept: the form shows it again, and a second one is refused
        final Activity again = Robolectric.buildActivity(RequestAgencyActivity.class).setup().get();
        Screens.waitFor(() -> "速达推广".equals(((EditText) again.findViewById(R.id.co_et)).getText().toString()));
        assertTrue(Screens.texts(again.getWindow().getDecorView()).contains("审核通过，您已成为代理"));
        again.findViewById(R.id.submit_tv).performClick();
        Screens.waitFor(() -> "您已经是代理了".equals(ShadowToast.getTextOfLatestToast()));
    }
}

package com.obrovex.android.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.home.EarnActivity;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.home.TaskCenterFragment;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.user.UInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task center (#11, job 2): sign-in strip and task list from the Me tab's coins, the daily sign-in and its gold,
 * a second sign-in the same day, the task buttons, and the older task center that the earnings screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

    // The row's do_tv of the task with that title
    private static View doButton(View root, String title) {
        View v = Screens.byText(root, title);
        while (v.findViewById(R.id.do_tv) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.do_tv);
    }

    @Test
    public void signInOnceADayAndTaskButtons() throws Exception {
        Screens.login("13800110003");
        Activity center = TaskHallTest.fromMeTab(R.id.hanshui_tv, com.obrovex.android.home.TaskCenterActivity.class);
        final View root = center.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(root).contains("今天") && Screens.texts(root).contains("完善个人资料"));
        // the screen asks twice at launch (onCreate and onResume); the second answer lands before the sign-in
        Screens.settle();
        assertEquals("立即签到", ((TextView) root.findViewById(R.id.qiandao_tv)).getText().toString());
        assertTrue(Screens.texts(root).contains("+10"));

        // The phone is bound at login, so that task shows done
        assertEquals("已完成", ((TextView) doButton(root, "绑定手机号")).getText().toString());

        root.findViewById(R.id.qiandao_layout).performClick();
        Screens.waitFor(() -> "已签到".equals(((TextView) root.findViewById(R.id.qiandao_tv)).getText().toString()));
        assertEquals(10, RequestFactory.getInstance().api().auth().blockingFirst().getData().getProfile().getGold());

        // A second sign-in the same day: the screen refuses it, and so does the server
        root.findViewById(R.id.qiandao_layout).performClick();
        assertEquals("您今天已经签过到了", ShadowToast.getTextOfLatestToast());
        BaseResponse second = RequestFactory.getInstance().api().qiandao().blockingFirst();
        assertFalse(second.isSuccess());
        assertEquals("您今天已经签过到了", second.getRm());
        assertEquals(10, RequestFactory.getInstance().api().auth().blockingFirst().getData().getProfile().getGold());

        // The profile task opens the profile and nothing else; the hall task the hall
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        doButton(root, "完善个人资料").performClick();
        assertEquals(UInfoActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
        ((ListView) root.findViewById(R.id.listview)).setSelection(6);
        Screens.waitFor(() -> Screens.byText(root, "任务大厅") != null);
        doButton(root, "任务大厅").performClick();
        assertEquals(com.obrovex.android.home.TaskActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // The older task center, from the earnings screen, shows the same day signed
        Activity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
        earn.findViewById(R.id.task_center_layout).performClick();
        Intent next = app.getNextStartedActivity();
        assertEquals(TaskCenterActivity.class.getName(), next.getComponent().getClassName());
        final Activity older = Robolectric.buildActivity(TaskCenterActivity.class, next).setup().get();
        Screens.waitFor(() -> "已签到".equals(((TextView) older.findViewById(R.id.qiandao_tv)).getText().toString()));
        assertTrue(Screens.texts(older.getWindow().getDecorView()).contains("绑定手机号"));
    }

    @Test
    public void taskCenterFragmentHelpersOpenTheTaskCenter() throws Exception {
        Screens.settle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String center = com.obrovex.android.home.TaskCenterActivity.class.getName();
        TaskCenterFragment.open(home, false);
        assertEquals(center, shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TaskCenterFragment.openForResult(home.getSupportFragmentManager().getFragments().get(0), TaskCenterFragment.REQUEST_CODE);
        assertEquals(center, shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

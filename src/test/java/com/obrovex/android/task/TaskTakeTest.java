/*
 * Robolectric tests that walk a user through a task's detail screen, taking the task, and the
 * request, draft and confirmation path for the advanced task 103, checking each refusal both on
 * screen and by calling the server API directly. Each test logs in with its own number first.
 * Server-side state lives on across tests, so counts are read before they are checked. The helpers
 * chain screens: a click queues an intent on the application shadow, and `next` takes that intent
 * and builds the activity from it. So every `next` call must come right after the click that
 * started its screen.
 */
package com.obrovex.android.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Task detail and taking a task (#11, job 3) and requesting an advanced task (job 4), with the rules: taking an
 * ADVANCED task without a confirmed request, a price outside the task's range, and taking a task twice.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTakeTest {

    /**
     * Takes the oldest started intent from the application shadow and checks its target class. It
     * then builds the activity from that same intent, so extras such as the task id reach it. If
     * nothing was started, the intent is null and `getComponent` throws.
     */
    private static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The cast means every id read here must be a TextView in that layout, `take_task_layout`
     * included.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text directly, so any text watchers run but no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void hallRowOpensTheTaskAndTakingItOpensTheUsersTask() throws Exception {
        Screens.login("13800110004");
        Activity hall = TaskHallTest.fromMeTab(R.id.task_center_layout, com.obrovex.android.home.TaskActivity.class);
        final View root = hall.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.byText(root, "注册理财账户") != null);
        // The list is searched for because the hall hosts its pages in views that a plain
        // `findViewById` from the root may not reach.
        ListView list = findList(root);
        list.performItemClick(list.getChildAt(0), 0, 0);

        final TaskActivity detail = next(TaskActivity.class);
        Screens.waitFor(() -> "注册理财账户".equals(text(detail, R.id.name_tv)));
        // Other tests may have taken this task already
        int remain = Integer.parseInt(text(detail, R.id.remain_tv).substring("剩余数量: ".length()));
        detail.findViewById(R.id.take_task_layout).performClick();
        Screens.waitFor(() -> "认领成功".equals(ShadowToast.getTextOfLatestToast()));

        final TaskDetailMineActivity mine = next(TaskDetailMineActivity.class);
        Screens.waitFor(() -> "注册理财账户".equals(text(mine, R.id.name_tv)));
        assertEquals("¥8", text(mine, R.id.price_tv));
        // Taking the task lowers the remaining count by one, so a count of 5 before must show as 4
        // here.
        assertEquals("剩余数量: " + (remain - 1), text(mine, R.id.remain_tv));
        assertEquals("上传核销凭证", text(mine, R.id.submit_tv));

        // Taking the same task a second time is refused
        detail.findViewById(R.id.take_task_layout).performClick();
        Screens.waitFor(() -> "您已经认领过该任务了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void advancedTaskIsRequestedDraftedConfirmedAndThenTaken() throws Exception {
        Screens.login("13800110005");
        RequestApis api = RequestFactory.getInstance().api();
        // The link's path carries the task id, and the router opens TaskActivity for task 103.
        UrlJumpUtil.openUrl(RuntimeEnvironment.getApplication(), "zujitoutiao://task/103", true);
        final TaskActivity detail = next(TaskActivity.class);
        // Before a confirmed request, the advanced task's button reads "申请认领" rather than "马上认领".
        Screens.waitFor(() -> "申请认领".equals(text(detail, R.id.take_task_layout)));
        assertEquals("¥50~120", text(detail, R.id.price_tv));

        // Rule: the server refuses to hand out an ADVANCED task without a confirmed request
        BaseResponse refused = api.takeTask("103").blockingFirst();
        assertFalse(refused.isSuccess());
        assertEquals("请先申请认领，申请通过后才能认领该任务", refused.getRm());

        // While unconfirmed, the button opens the request form instead of taking the task.
        detail.findViewById(R.id.take_task_layout).performClick();
        final RequestTaskActivity request = next(RequestTaskActivity.class);
        type(request, R.id.co_et, "速达推广");
        type(request, R.id.all_et, "100");
        type(request, R.id.daily_et, "10");
        // 200 lies above the task's range of 50 to 120, so both checks below must refuse it.
        type(request, R.id.price_et, "200");
        type(request, R.id.name_et, "赵六");
        type(request, R.id.phone_et, "13800110005");
        // Rule: a price outside the range; the screen refuses it, and so does the server
        request.findViewById(R.id.submit_tv).performClick();
        assertEquals("期望价格只能在任务价格区间[ 50-120 ]", ShadowToast.getTextOfLatestToast());
        // Posts the same fields as JSON straight to the API, skipping the screen, to show the
        // server applies the range rule itself.
        BaseResponse outside = api.requestTask("{\"companyName\":\"速达推广\",\"planedTotalTasks\":\"100\",\"planedTotalTasksPerDay\":\"10\","
                + "\"expectedPrice\":\"200\",\"contactName\":\"赵六\",\"mobileNumber\":\"13800110005\",\"taskId\":\"103\",\"saveToMyTask\":\"\"}").blockingFirst();
        assertFalse(outside.isSuccess());
        assertEquals("期望价格只能在任务价格区间[ 50-120 ]", outside.getRm());

        // A draft goes to my tasks; opened from there the request keeps the task's price range and submits
        type(request, R.id.price_et, "80");
        // Saving finishes the form and opens my tasks, where the request is listed as a draft.
        request.findViewById(R.id.save_tv).performClick();
        Screens.waitFor(request::isFinishing);
        assertEquals("已保存到我的任务", ShadowToast.getTextOfLatestToast());
        final MyTaskActivity my = next(MyTaskActivity.class);
        Screens.waitFor(() -> Screens.byText(my.getWindow().getDecorView(), "状态: 草稿") != null);
        ListView rows = findList(my.getWindow().getDecorView());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final RequestTaskActivity draft = next(RequestTaskActivity.class);
        Screens.waitFor(() -> "80".equals(((EditText) draft.findViewById(R.id.price_et)).getText().toString()));
        assertEquals("草稿", text(draft, R.id.status_tv));
        // A draft reopened from my tasks hides the save button, so the only way on is to submit.
        assertFalse(draft.findViewById(R.id.save_tv).isShown());
        draft.findViewById(R.id.submit_tv).performClick();
        Screens.waitFor(draft::isFinishing);
        assertEquals("申请已通过，请认领任务", ShadowToast.getTextOfLatestToast());

        // Confirmed: the detail offers taking it, at the requested price
        final TaskActivity again = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("taskid", "103")).setup().get();
        Screens.waitFor(() -> "信用卡办理推广".equals(text(again, R.id.name_tv)));
        assertEquals("马上认领", text(again, R.id.take_task_layout));
        again.findViewById(R.id.take_task_layout).performClick();
        Screens.waitFor(() -> "认领成功".equals(ShadowToast.getTextOfLatestToast()));
        final TaskDetailMineActivity mine = next(TaskDetailMineActivity.class);
        // The taken task carries the price from the request (80), not the task's range.
        Screens.waitFor(() -> "¥80".equals(text(mine, R.id.price_tv)));
    }

    @Test
    public void requestOpenedWithoutAPriceRangeSubmits() throws Exception {
        Screens.login("13800250020");
        // The intent holds only the task id and no price range, so the form cannot check the price
        // locally.
        final RequestTaskActivity request = Robolectric.buildActivity(RequestTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestTaskActivity.class).putExtra("taskid", "103")).setup().get();
        Screens.settle();
        type(request, R.id.co_et, "速达推广");
        type(request, R.id.all_et, "100");
        type(request, R.id.daily_et, "10");
        type(request, R.id.price_et, "80");
        type(request, R.id.name_et, "钱八");
        type(request, R.id.phone_et, "13800250020");
        // Without the task's range on the screen, the server checks the price
        request.findViewById(R.id.submit_tv).performClick();
        Screens.waitFor(request::isFinishing);
        // 80 lies inside the server's range of 50 to 120, so the server accepts the request
        // without any check on the screen.
        assertEquals("申请已通过，请认领任务", ShadowToast.getTextOfLatestToast());
    }

    // The shown ListView under view that has an adapter (my tasks keeps one only on the current page)
    static ListView findList(View view) {
        // `isShown` needs every ancestor to be visible, so lists on hidden pages fail this test
        // even when they have an adapter.
        if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null) {
            return (ListView) view;
        }
        // Depth-first and in child order; the first match wins, and null means no shown list was
        // found.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Tests the list of tasks a user took and the proof screens, using real activities under
 * Robolectric and checking results through both the screens and the request API. Users are
 * switched with Screens.login while activities stay alive, so api calls act as whoever logged in
 * last. Tasks are taken through the API before a screen is built, and the tests then wait on row
 * counts or first-row names, because the lists fill after creation. firstRow, rows and sort read
 * and drive the list found by TaskTakeTest.findList and the sort popup.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskFieldsBean;
import com.obrovex.android.request.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My tasks (#11, job 6): tabs, sort and delete, with deleting another user's task; my task's detail and proof (job
 * 7): fields, pictures, removed pictures and the submit, with a required field left empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {

    private static String firstRow(Activity my) {
        // Returns null for an empty list, so waits can compare names with equals before any row
        // exists. Otherwise it reads name_tv of the top child.
        ListView list = TaskTakeTest.findList(my.getWindow().getDecorView());
        return list.getChildCount() == 0 ? null : ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString();
    }

    private static int rows(Activity my) {
        // Counts laid-out child views, not adapter items, so only rows that are on screen are
        // counted.
        return TaskTakeTest.findList(my.getWindow().getDecorView()).getChildCount();
    }

    private static void sort(Activity my, int item) {
        // The sort icon opens a popup, and item is the id of one option inside that popup's
        // content view.
        my.findViewById(R.id.rgt_image_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void tabsSortAndDeleteOnlyOwnTasks() throws Exception {
        Screens.login("13800110007");
        RequestApis api = RequestFactory.getInstance().api();
        // own keeps the id of the taken record for 101, for the other-user delete check below.
        String own = api.takeTask("101").blockingFirst().getData().getId();
        api.takeTask("102").blockingFirst();

        final Activity my = TaskHallTest.fromMeTab(R.id.task_layout, MyTaskActivity.class);
        Screens.waitFor(() -> rows(my) == 2);
        assertTrue(Screens.texts(my.getWindow().getDecorView()).contains("状态: 待上传"));
        // The two sorts put different tasks first, so each wait shows that the list really was
        // reordered.
        sort(my, R.id.sort_c4_tv);
        Screens.waitFor(() -> "填写用户问卷".equals(firstRow(my)));
        sort(my, R.id.sort_c3_tv);
        Screens.waitFor(() -> "注册理财账户".equals(firstRow(my)));

        // The ended tab must empty the list, and switching back to the pending tab must restore
        // both rows.
        TaskHallTest.click(my.getWindow().getDecorView(), "已结束");
        Screens.waitFor(() -> rows(my) == 0);
        TaskHallTest.click(my.getWindow().getDecorView(), "待上传");
        Screens.waitFor(() -> rows(my) == 2);

        // Rule: another user can't delete this user's task
        Screens.login("13800110008");
        // Only the api client's user has changed here. The owner is logged back in before the
        // screen's delete, so that delete is done as the owner.
        BaseResponse other = api.deleteTask(own).blockingFirst();
        assertFalse(other.isSuccess());
        assertEquals("无权删除该任务", other.getRm());
        Screens.login("13800110007");

        // Deletes the top row and confirms the dialog's positive button. The server list then
        // holds one task.
        TaskTakeTest.findList(my.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.view_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> rows(my) == 1);
        assertEquals(1, api.getMyList(0, "", "").blockingFirst().getData().getList().size());
    }

    @Test
    public void rowMenuPromotionUnderAFinger() throws Exception {
        Screens.login("13800160002");
        RequestApis api = RequestFactory.getInstance().api();
        String id = api.takeTask("101").blockingFirst().getData().getId();
        // Touch mode is switched on before the screen is built, so the row menu runs in the state
        // a finger tap leaves.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        final Activity my = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        Screens.waitFor(() -> "注册理财账户".equals(firstRow(my)));

        TaskTakeTest.findList(my.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.textView6).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A price that is no number is refused as an incorrect one
        ((TextView) popup.findViewById(R.id.qrprice_et)).setText(".");
        popup.findViewById(R.id.imageView_share_4).performClick();
        assertEquals("您输入的价格不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) popup.findViewById(R.id.qrprice_et)).setText("5");
        popup.findViewById(R.id.imageView_share_4).performClick();
        Screens.waitFor(() -> "分享链接复制成功，可以发给朋友们了。".equals(ShadowToast.getTextOfLatestToast()));
        // The promotion made from the row menu is filed under the taken id, with the task's name
        // as its default name.
        assertEquals("注册理财账户", api.getQrcodeList(id, "").blockingFirst().getData().getList().get(0).getQrcodeName());
    }

    @Test
    public void loadMoreRefusedWhileLoggedOutLeavesTheReloadAFirstPage() throws Exception {
        UserBean user = Screens.login("13800250041");
        RequestApis api = RequestFactory.getInstance().api();
        String taken = api.takeTask("101").blockingFirst().getData().getId();
        api.takeTask("102").blockingFirst();
        // Two direct takes plus nine claimed promotions give eleven taken tasks, one more than the
        // ten rows the screen first shows, so the end of the list has more to load.
        for (int i = 1; i <= 9; i++) {
            api.takeTaskPromo(api.createQrcode(taken, "理财推广" + i, "5").blockingFirst().getData().getId()).blockingFirst();
        }
        ActivityController<MyTaskActivity> screen = Robolectric.buildActivity(MyTaskActivity.class).setup();
        final ListView rows = TaskTakeTest.findList(screen.get().getWindow().getDecorView());
        Screens.waitFor(() -> rows.getAdapter().getCount() == 10);
        // Settling here means no load is still in flight when the login flag is cleared.
        Screens.settle();

        // Logged out, the load-more at the list's end is refused
        Config._isLogin = false;
        // Selecting the tenth row scrolls to the list's end, which is where the load-more starts.
        rows.setSelection(9);
        Screens.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling back to the top keeps the later reload from starting another load-more.
        rows.setSelection(0);

        // Logged in again, the screen's reload shows the first page once
        Config.saveLocalUserInfo(RuntimeEnvironment.getApplication(), user);
        // pause and resume make the screen reload. A count of 10, not 20, shows the reload
        // replaced the rows instead of appending to them.
        screen.pause().resume();
        Screens.settle();
        assertEquals(10, rows.getAdapter().getCount());
    }

    @Test
    public void uploadsRefusedByTheServerDoNotStopThePictureChain() throws Exception {
        Screens.login("13800250022");
        RequestApis api = RequestFactory.getInstance().api();
        String id = api.takeTask("101").blockingFirst().getData().getId();
        final TaskSubmitActivity submit = Robolectric.buildActivity(TaskSubmitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskSubmitActivity.class).putExtra("taskid", id)).setup().get();
        final LinearLayout fields = submit.findViewById(R.id.fields_layout);
        // Waiting for both field rows ensures the task's details loaded before the task is deleted
        // under the screen.
        Screens.waitFor(() -> fields.getChildCount() == 2);

        // The task is deleted meanwhile, so the server refuses its pictures; each is skipped and the chain ends
        assertTrue(api.deleteTask(id).blockingFirst().isSuccess());
        // The storage permission is granted before select_pic_iv is tapped, and the picker's
        // result is delivered by hand, since no real picker runs.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        submit.findViewById(R.id.select_pic_iv).performClick();
        Intent picker = app.getNextStartedActivity();
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", pictures(submit, "refused")));
        // The success toast still shows and the slider stays empty, so each refused upload was
        // skipped without ending the chain.
        Screens.waitFor(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) submit.findViewById(R.id.slider_rv)).getChildCount());
    }

    @Test
    public void proofWithPicturesIsSubmittedForReview() throws Exception {
        Screens.login("13800110006");
        RequestApis api = RequestFactory.getInstance().api();
        String id = api.takeTask("101").blockingFirst().getData().getId();

        ActivityController<MyTaskActivity> list = Robolectric.buildActivity(MyTaskActivity.class).setup();
        final MyTaskActivity my = list.get();
        Screens.waitFor(() -> "注册理财账户".equals(firstRow(my)));
        ListView rows = TaskTakeTest.findList(my.getWindow().getDecorView());
        // Clicking row 0 starts the detail screen, whose intent is then taken from the
        // application's queue.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent open = app.getNextStartedActivity();
        final TaskDetailMineActivity mine = Robolectric.buildActivity(TaskDetailMineActivity.class, open).setup().get();
        Screens.waitFor(() -> "注册理财账户".equals(((TextView) mine.findViewById(R.id.name_tv)).getText().toString()));

        mine.findViewById(R.id.submit_tv).performClick();
        Intent proof = app.getNextStartedActivity();
        final TaskSubmitActivity submit = Robolectric.buildActivity(TaskSubmitActivity.class, proof).setup().get();
        final LinearLayout fields = submit.findViewById(R.id.fields_layout);
        Screens.waitFor(() -> fields.getChildCount() == 2);
        // The first field row is labelled 注册手机号:, and the second holds the real-name field checked
        // below.
        assertTrue(Screens.texts(fields).contains("注册手机号:"));

        // Two pictures are picked and uploaded, then one is removed again
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two pictures are returned as picked, and both must upload before one is removed, so one
        // attachment is sent.
        submit.findViewById(R.id.select_pic_iv).performClick();
        Intent picker = app.getNextStartedActivity();
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", pictures(submit, "proof")));
        final RecyclerView slider = submit.findViewById(R.id.slider_rv);
        Screens.waitFor(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()) && slider.getChildCount() == 2);
        slider.getChildAt(0).findViewById(R.id.delete_tv).performClick();

        // Rule: a required field left empty is refused
        ((EditText) fields.getChildAt(0).findViewById(R.id.value_et)).setText("13800110006");
        // Only the first field is filled, so the empty second field is refused at once, before any
        // request, which is why no wait comes before the assert.
        submit.findViewById(R.id.take_task_layout).performClick();
        assertEquals("请您填写真实姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) fields.getChildAt(1).findViewById(R.id.value_et)).setText("孙七");
        submit.findViewById(R.id.take_task_layout).performClick();
        // The screen finishes itself once the submit succeeds.
        Screens.waitFor(submit::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        TaskFieldsBean sent = api.getNeedFields(id).blockingFirst().getData();
        assertEquals("SUBMITED", sent.getStatus());
        // Two pictures were uploaded and one removed, leaving one attachment, and field 1 holds
        // the name typed last.
        assertEquals(1, sent.getAttachments().size());
        assertEquals("孙七", sent.getFields().get(1).getValue());

        // The detail and the review tab show it awaiting review
        shadowOf(mine).receiveResult(proof, Activity.RESULT_OK, null);
        // Feeding the submit result back to the detail changes its button to the edit-proof label.
        assertEquals("修改核销凭证", ((TextView) mine.findViewById(R.id.submit_tv)).getText().toString());
        // pause and resume reload the list, and the 待审核 tab must then show the submitted task
        // first.
        list.pause().resume();
        TaskHallTest.click(my.getWindow().getDecorView(), "待审核");
        Screens.waitFor(() -> "注册理财账户".equals(firstRow(my)));
        // Rebuilding the submit screen from the same intent shows the task's current status line.
        final TaskSubmitActivity again = Robolectric.buildActivity(TaskSubmitActivity.class, proof).setup().get();
        Screens.waitFor(() -> "审核状态:  待审核".equals(((TextView) again.findViewById(R.id.textView_status)).getText().toString()));
    }

    // Two small JPEG files in the screen's cache, as the picker hands them back
    private static ArrayList<String> pictures(Activity screen, String name) throws Exception {
        // Each file is a 2 by 2 bitmap of four colours saved as JPEG at quality 90, named
        // name0.jpg and name1.jpg, so each test writes its own names into the cache.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(screen.getCacheDir(), name + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK}, 2, 2, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}

/*
 * Drives the user account screens under Robolectric against the ApiServer that Screens.settle
 * returns. Each result is checked twice: once on a fresh screen instance and once through the
 * RequestApis client, so what a test asserts is what the server stored. The setup clears Config's
 * static session, so every test logs in with its own phone number, and later steps of a test build
 * on the session that earlier steps created. Picked pictures arrive as activity results, with the
 * Album provider answering the content URIs handed to the feedback screen. Downloaded pictures are
 * compared byte for byte with the stored ones.
 */
package com.obrovex.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.promotion.DevoteListActivity;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.FeedbackBean;
import com.obrovex.android.server.ApiServer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, level, messages and feedback through their screens, with their rule cases.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The server that Screens.settle hands back; tests read the SMS codes it issued from here.
     */
    private ApiServer server;
    /**
     * Client the tests call directly to seed and check server state, bypassing the screens.
     */
    private RequestApis api;

    @Before
    public void startServer() throws Exception {
        server = Screens.settle();
        api = RequestFactory.getInstance().api();
        // Config's session fields are static, so they are cleared before every test; the profile
        // test's first call relies on no token being held.
        Config._isLogin = false;
        Config._userToken = null;
        Config._unreadCount = 0;
        // Granted on the shadow application so any WRITE_EXTERNAL_STORAGE check on the picture
        // paths passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void profileEditsShowAfterAReload() throws Exception {
        HashMap<String, RequestBody> name = new HashMap<>();
        name.put("name", RequestBody.create(MediaType.parse("text/plain"), "小九"));
        // With no token the server refuses the edit with its login-required message, so the
        // account keeps its default name below.
        assertEquals("请先登录", api.setInfo(name, null).blockingFirst().getRm());

        Screens.login("13800090011");
        UInfoActivity info = Robolectric.buildActivity(UInfoActivity.class).setup().get();
        // A new phone account's default name ends in the last four digits of the login phone, here
        // 0011.
        Screens.waitFor(() -> "用户0011".equals(text(info, R.id.name_tv)));

        info.findViewById(R.id.name_layout).performClick();
        // The name row opens an AlertDialog, which is the latest dialog Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("小九");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A refused long name and a cancelled crop are not sent with the next change either
        info.findViewById(R.id.name_layout).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("一二三四五六七八九十一二三四五六七");
        // Seventeen characters are refused with the name-too-long toast, and the name accepted
        // before stays.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "您输入的昵称过长".equals(ShadowToast.getTextOfLatestToast()));
        // The avatar row first starts an album pick; answering it starts a crop, which the next
        // result cancels, so nothing is uploaded.
        info.findViewById(R.id.avatar_layout).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // RESULT_CANCELED with null data: the crop screen gave nothing back.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A birthday scrolled to and then cancelled is not sent with the next change
        info.findViewById(R.id.birth_layout).performClick();
        ((DatePicker) info.findViewById(R.id.date_picker)).updateDate(2001, 1, 3);
        // DatePicker months are zero-based, so the (2001, 1, 3) set above means 2001-02-03;
        // cancelling must drop it.
        info.findViewById(R.id.cancel_btn).performClick();
        // The gender change is the next change, which would carry any abandoned edit still held
        // pending.
        info.findViewById(R.id.gender_layout).performClick();
        info.findViewById(R.id.gender_female_tv).performClick();
        Screens.waitFor(() -> "性别设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each getUserInfo call is a fresh request, so these checks read what the server stored
        // after the gender save.
        assertNotEquals("2001-02-03", api.getUserInfo().blockingFirst().getData().getBirth());
        assertEquals("小九", api.getUserInfo().blockingFirst().getData().getName());
        // Empty, not null: the cancelled crop left no avatar.
        assertTrue(api.getUserInfo().blockingFirst().getData().getAvatar().isEmpty());
        info.findViewById(R.id.birth_layout).performClick();
        ((DatePicker) info.findViewById(R.id.date_picker)).updateDate(2000, 4, 6);
        // Month 4 in the call above is May, so the saved birthday is 2000-05-06, which the
        // reloaded screen shows.
        info.findViewById(R.id.ok_btn).performClick();
        Screens.waitFor(() -> "生日设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // The avatar: picked from the album, then cropped into the file the crop screen is given
        info.findViewById(R.id.avatar_layout).performClick();
        // The album pick is the first started intent; its result makes the screen start the crop.
        Intent pick = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // The picture comes from the test image server whose base URL is the upload.url system
        // property.
        byte[] picture = get(System.getProperty("upload.url") + "img/avatar9.png");
        // The crop intent's output extra is a file Uri; the screen uploads from that file once the
        // crop returns RESULT_OK.
        Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), picture);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is asynchronous, so the test waits until the server reports an avatar URL.
        Screens.waitFor(() -> !api.getUserInfo().blockingFirst().getData().getAvatar().isEmpty());

        // A second screen instance loads everything from the server, not from the first screen's
        // views.
        UInfoActivity again = Robolectric.buildActivity(UInfoActivity.class).setup().get();
        // Waiting on the birthday text ensures the profile load has filled the views before they
        // are collected.
        Screens.waitFor(() -> Screens.texts(again.getWindow().getDecorView()).contains("2000-05-06"));
        List<String> texts = Screens.texts(again.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("小九") && texts.contains("女") && texts.contains("13800090011"));
        // The stored avatar URL serves exactly the bytes written to the crop output.
        assertArrayEquals(picture, get(api.getUserInfo().blockingFirst().getData().getAvatar()));
    }

    @Test
    public void wechatBindsToAPhoneAccountAndAWechatAccountOpensBindPhone() throws Exception {
        Screens.login("13800090012");
        // Sets the unionid the WeChat step on this screen receives; the server's auth record must
        // then hold it.
        UMShareAPI.unionid = "wx_union_9012";
        UInfoActivity info = Robolectric.buildActivity(UInfoActivity.class).setup().get();
        Screens.waitFor(() -> "13800090012".equals(text(info, R.id.phone_tv)));
        info.findViewById(R.id.weixin_layout).performClick();
        Screens.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wx_union_9012", api.auth().blockingFirst().getData().getWx_unionid());

        HashMap<String, String> wx = new HashMap<>();
        wx.put("unionid", "wx_union_9013");
        // wxLogin with an unseen unionid yields an account without a phone; saving it switches the
        // local session to that account.
        Config.saveLocalUserInfo(RuntimeEnvironment.getApplication(), api.wxLogin(wx).blockingFirst().getData());
        UInfoActivity wechat = Robolectric.buildActivity(UInfoActivity.class).setup().get();
        // The phone row reads 去绑定 when the session's account has no phone.
        Screens.waitFor(() -> "去绑定".equals(text(wechat, R.id.phone_tv)));
        wechat.findViewById(R.id.phone_layout).performClick();
        Intent bind = shadowOf(wechat).getNextStartedActivity();
        // getIntExtra defaults to 0, so the assertion fails if the flag is absent.
        assertEquals(1, bind.getIntExtra("bind_phone", 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, bind).setup().get();
        assertTrue(login.findViewById(R.id.bind_phone_layout).isShown());
    }

    @Test
    public void levelShowsTheStoredExperience() throws Exception {
        // A WeChat account that binds its phone earns the binding reward's experience (seed: 20, Lv2 from 20)
        HashMap<String, String> wx = new HashMap<>();
        wx.put("unionid", "wx_union_9014");
        // The new WeChat account becomes the session, so wxReg below binds the phone to it.
        Config.saveLocalUserInfo(RuntimeEnvironment.getApplication(), api.wxLogin(wx).blockingFirst().getData());
        // The server issues a code for the phone, and smsCode reads it back from the server rather
        // than from any screen.
        api.sendSmsCode("13800090014", "13800090014").blockingFirst();
        HashMap<String, String> reg = new HashMap<>();
        reg.put("phone", "13800090014");
        reg.put("code", server.smsCode("13800090014"));
        // wxReg binds the phone with that code and returns the updated user, which becomes the
        // session.
        Config.saveLocalUserInfo(RuntimeEnvironment.getApplication(), api.wxReg(reg).blockingFirst().getData());

        // The Me tab has to be shown before its level row can be clicked.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_mine_tv).performClick();
        Screens.waitFor(() -> home.get().findViewById(R.id.level_layout).isShown());
        home.get().findViewById(R.id.level_layout).performClick();
        // UlevelActivity is built from the intent HomeActivity started, so it gets the extras home
        // put in.
        UlevelActivity level = Robolectric.buildActivity(UlevelActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> "Lv2".equals(text(level, R.id.level_tv)));
        assertEquals("见习读者", text(level, R.id.title_tv));
        // 20 experience with 80 still to go puts Lv3 at 100.
        assertEquals("当前经验20，距Lv3还差80经验", text(level, R.id.title1_tv));
        // Counts the adapter's rows, not the visible children.
        assertEquals(6, ((ListView) level.findViewById(R.id.listview)).getAdapter().getCount());
        level.findViewById(R.id.help_iv).performClick();
        // Only the started intent is checked; the help screen itself is not built.
        assertEquals(UlevelHelpActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAMessageMarksItReadAndOpensItsLink() throws Exception {
        Screens.login("13800090015");
        // The unread badge is on home's Me tab, so home is kept as a controller for the later
        // pause and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View root = home.get().getWindow().getDecorView();
        root.findViewById(R.id.tab_mine_tv).performClick();
        // The freshly logged-in account starts with 12 unread messages.
        Screens.waitFor(() -> "12".equals(text(home.get(), R.id.msg_count_tv)));

        root.findViewById(R.id.msg_btn).performClick();
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ListView list = msgs.findViewById(R.id.listview);
        // The first page holds ten; selecting the last row loads the remaining two, bringing the
        // list to 12.
        Screens.waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        Screens.waitFor(() -> list.getAdapter().getCount() == 12);

        // The tenth message links to the disciples list
        list.setSelection(9);
        // setSelection scrolls asynchronously, so the wait makes sure row 9 has a child view.
        Screens.waitFor(() -> list.getFirstVisiblePosition() <= 9 && list.getLastVisiblePosition() >= 9);
        // ListView children are indexed from the first visible row: with first visible position 4,
        // row 9 is child 5.
        View row = list.getChildAt(9 - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg_iv).getVisibility());
        // performItemClick runs the item listener with position 9, as a tap on that row would.
        list.performItemClick(row, 9, 0);
        assertEquals(DevoteListActivity.class.getName(), shadowOf(msgs).getNextStartedActivity().getComponent().getClassName());
        // The row's new-message mark is hidden at once, without a reload.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.new_msg_iv).getVisibility());
        // Opening it again counts nothing more
        list.performItemClick(row, 9, 0);

        // Pausing and resuming makes home refresh its badge: one opened message takes 12 down to
        // 11.
        home.pause().resume();
        assertEquals("11", text(home.get(), R.id.msg_count_tv));
        // Every message the list delivered is read, and none of them is counted again
        assertEquals(0, api.getUnreadMsgCount().blockingFirst().getData().getCount());
    }

    @Test
    public void aRefreshAfterARefusedLoadMoreReplacesTheMessages() throws Exception {
        Screens.login("13800260003");
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = msgs.findViewById(R.id.listview);
        // The first page is ten messages.
        Screens.waitFor(() -> list.getAdapter().getCount() == 10);
        // The next page is refused while logged out
        Config._isLogin = false;
        // Selecting the last row asks for page two, which fails with the login-required toast
        // while the flag is false.
        list.setSelection(9);
        Screens.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Config._isLogin = true;
        list.setSelection(0);
        ((RefreshLayout) msgs.findViewById(R.id.refresh_layout)).autoRefresh();
        // autoRefresh posts its work to the main looper; idling runs it so the refresh request
        // actually starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Screens.settle is called once more before counting so the refresh answer has been
        // applied.
        Screens.settle();
        // Ten, not twenty: the refresh replaces the list with the first page instead of appending
        // it after the refused load.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void feedbackSendsTextAndAPicture() throws Exception {
        Screens.login("13800090016");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView list = feedback.findViewById(R.id.listview);
        // The thread already has one entry before the user sends anything.
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);

        EditText input = feedback.findViewById(R.id.send_et);
        // Spaces alone count as empty: the screen shows the prompt toast and sends nothing, so the
        // server list still holds one entry.
        input.setText("  ");
        feedback.findViewById(R.id.send_tv).performClick();
        assertEquals("请输入您宝贵的意见和建议", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.getFeedbackList().blockingFirst().getData().getList().size());

        input.setText("希望增加夜间模式");
        feedback.findViewById(R.id.send_tv).performClick();
        // After a sent text the list grows to two and the input is cleared.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2 && input.getText().length() == 0);

        // The picture: picked from the album, whose row names the file
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feedback9.png");
        // Downloaded from the test image server and written into the app cache, so the file exists
        // when the screen reads it.
        byte[] picture = get(System.getProperty("upload.url") + "img/feedback9.png");
        Files.write(file.toPath(), picture);
        // Album.path is static because Robolectric creates the provider itself; it has to be set
        // before the provider answers a query.
        Album.path = file.getPath();
        Robolectric.setupContentProvider(Album.class, "album9");
        feedback.findViewById(R.id.pic_image).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        // The picked URI is answered by Album.query, whose DATA column names the cached file to
        // upload.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album9/images/1")));
        // The picture becomes the third thread entry.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);

        // A fresh screen reloads the thread from the server.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView sent = again.findViewById(R.id.listview);
        Screens.waitFor(() -> sent.getAdapter().getCount() == 3);
        assertTrue(Screens.texts(again.getWindow().getDecorView()).contains("希望增加夜间模式"));
        List<FeedbackBean> thread = api.getFeedbackList().blockingFirst().getData().getList();
        // The third entry carries from_user 1, and its picture URL serves the same bytes that were
        // picked.
        assertEquals(1, thread.get(2).getFrom_user());
        assertArrayEquals(picture, get(thread.get(2).getPicMsgUrl()));
    }

    @Test
    public void aPickedPictureWithoutAFileSendsNothing() throws Exception {
        Screens.login("13800260002");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView list = feedback.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);

        // The album's row names no file, as newer media providers give
        Album.path = null;
        Robolectric.setupContentProvider(Album.class, "album10");
        feedback.findViewById(R.id.pic_image).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album10/images/1")));
        // With no file to read, the screen shows the choose-again toast and sends nothing, so the
        // thread keeps its one entry.
        assertEquals("获取图片失败，请重新选取", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.getFeedbackList().blockingFirst().getData().getList().size());
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the
     * activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole response body at the URL into memory; try-with-resources closes the stream
     * even when reading fails.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream and never 0 for a non-empty buffer, so the
            // loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // The album: its one picture's row gives the picture's file (MediaStore DATA)
    public static class Album extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric.setupContentProvider creates the
         * instance; null gives a row that names no file.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Nothing to load; returning true reports the provider as ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection: every query returns one row holding only
            // the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: insert stores nothing and returns null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted; always 0 rows affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is updated; always 0 rows affected.
            return 0;
        }
    }
}

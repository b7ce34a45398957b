/*
 * Robolectric tests of UrlJumpUtil.openUrl started from a NormalWebViewActivity, whose recorded
 * intents are read back through its ShadowActivity. The first test runs a table of deep links and
 * a web URL, checking each started Activity and its extra, then the ad-wall link, an unknown host
 * and the page's JavaScript bridge. The second follows an APK link through the storage permission
 * request, the DownloadManager request and, after a completed-download broadcast, the
 * unknown-sources settings screen and finally the install intent with its FileProvider URI.
 */
package com.obrovex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.article.ArticleActivity;
import com.obrovex.android.article.ArticleCommentActivity;
import com.obrovex.android.article.ArticleWebviewActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.EarnActivity;
import com.obrovex.android.home.TaskCenterActivity;
import com.obrovex.android.promotion.DevoteListActivity;
import com.obrovex.android.promotion.ShoutuActivity;
import com.obrovex.android.task.MyTaskActivity;
import com.obrovex.android.task.NewTaskActivity;
import com.obrovex.android.task.QrcodeDetailActivity;
import com.obrovex.android.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlJumpUtilTest {

    @Test
    public void deepLinksStartTheirScreensWithTheirIds() throws Exception {
        // A logged-in user is needed because the ad-wall link puts the user's id in its URL and
        // the bridge returns the user's phone.
        Screens.login("13800080003");
        NormalWebViewActivity page = page("http://news.example/links/8");
        // Each row is the link, the Activity it must start, the extra's key or null when none is
        // checked, and the extra's expected value; the value's type matters, since assertEquals
        // compares objects and an Integer 5 would not equal the String "5".
        Object[][] links = {
                {"zujitoutiao://article/5", ArticleActivity.class, "arid", 5},
                {"zujitoutiao://articleweb/6", ArticleWebviewActivity.class, "arid", 6},
                {"zujitoutiao://comment/7", ArticleCommentActivity.class, "commentid", 7},
                {"zujitoutiao://taskpromo/p8", QrcodeDetailActivity.class, "qrcodeId", "p8"},
                {"zujitoutiao://mytask007", MyTaskActivity.class, null, null},
                {"zujitoutiao://mymoney", EarnActivity.class, null, null},
                {"zujitoutiao://taskcenter", TaskCenterActivity.class, "hasTopBar", "hasTopBar"},
                {"zujitoutiao://newtask", NewTaskActivity.class, null, null},
                {"zujitoutiao://shoutu", ShoutuActivity.class, null, null},
                {"zujitoutiao://mytudi", DevoteListActivity.class, null, null},
                {"zujitoutiao://login", LoginActivity.class, null, null},
                {"zujitoutiao://worldCup", NormalWebViewActivity.class, "url", "https://wx.newsapp.example/app/worldCup/index.action"},
                {"zujitoutiao://task007", com.obrovex.android.home.TaskActivity.class, "displayClose", "true"},
                {"zujitoutiao://task/101", com.obrovex.android.task.TaskActivity.class, "taskid", "101"},
                {"http://news.example/article/8", NormalWebViewActivity.class, "url", "http://news.example/article/8"},
        };
        ShadowActivity shadow = shadowOf(page);
        // getNextStartedActivity takes intents off a queue, so each link is checked against the
        // intent it started; a link that started two would leave its second for the next row.
        for (Object[] link : links) {
            UrlJumpUtil.openUrl(page, (String) link[0]);
            Intent started = shadow.getNextStartedActivity();
            // The link itself is the failure message, naming the row that went wrong.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), started.getComponent().getClassName());
            if (link[2] != null) {
                assertEquals((String) link[0], link[3], started.getExtras().get((String) link[2]));
            }
        }
        // XianWan's ad wall, through its stand-in, for this user
        UrlJumpUtil.openUrl(page, "zujitoutiao://xianwan");
        Intent wall = shadow.getNextStartedActivity();
        // The wall opens as a VIEW intent whose userid parameter is the logged-in user's id from
        // Config._userInfo.
        assertEquals(Intent.ACTION_VIEW, wall.getAction());
        assertEquals(String.valueOf(Config._userInfo.getId()), wall.getData().getQueryParameter("userid"));
        // A host the app does not know opens nothing
        UrlJumpUtil.openUrl(page, "zujitoutiao://nosuchscreen/8");
        // Every earlier intent was taken off the queue, so null here means the unknown host
        // started nothing.
        assertNull(shadow.getNextStartedActivity());

        // The page's bridge opens links in the browser and gives the user's phone
        WebViewJsUtil js = (WebViewJsUtil) shadowOf((BaseWebview) page.findViewById(R.id.webview)).getJavascriptInterface("jczx");
        js.openUrl("http://news.example/next/8");
        // The bridge starts an Activity carrying the link in its url extra.
        assertEquals("http://news.example/next/8", shadow.getNextStartedActivity().getStringExtra("url"));
        assertEquals("13800080003", js.getJcUserPhone());
    }

    @Test
    public void apkLinkDownloadsThenInstallsThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Public folders such as Download inside external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        NormalWebViewActivity page = page("http://news.example/apps/8");
        String apk = "http://download.example/apps/zujitoutiao_8.apk";
        // Without storage permission the link asks for it first
        UrlJumpUtil.openUrl(page, apk);
        // The first attempt only asks for the permission; the request count of one below shows it
        // queued no download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Granted on the application, then the same link is opened again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UrlJumpUtil.openUrl(page, apk);
        assertEquals("正在准备下载安装包...", ShadowToast.getTextOfLatestToast());

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(1, shadowManager.getRequestCount());
        // The request is found by the id in the DownloadManager's query cursor, since the shadow
        // keys its requests by that id.
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        DownloadManager.Request request = shadowManager.getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(apk, shadowOf(request).getUri().toString());
        // The file is named after the last path segment of the link, zujitoutiao_8.apk.
        assertEquals("zujitoutiao_8.apk", shadowOf(request).getDestination().getLastPathSegment());

        // The finished download first asks to allow installs, then installs through the FileProvider
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // Installs are not yet allowed, so the app asks for the unknown-sources setting with a
        // result.
        ShadowActivity.IntentForResult allow = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.getAction());
        // Installs are allowed first, so the result fed back lets the app go on to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(page).receiveResult(allow.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The downloaded file is handed over as a content URI under the app's FileProvider
        // authority rather than as a file path, with the read grant checked below so the installer
        // can open it.
        assertEquals("content://com.obrovex.android.fileprovider/download/zujitoutiao_8.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * setup runs the Activity through create, start and resume with the url extra, giving a live
     * page to open links from.
     */
    private static NormalWebViewActivity page(String url) {
        return Robolectric.buildActivity(NormalWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NormalWebViewActivity.class).putExtra("url", url)).setup().get();
    }
}

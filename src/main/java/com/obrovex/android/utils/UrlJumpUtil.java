/*
 * Routes a URL string to an in-app screen or action. URLs with the custom scheme zujitoutiao are
 * dispatched on their authority (host), and the last path segment serves as the id or key for
 * screens that need one. Any other URL starting with "http" opens in NormalWebViewActivity. Blank
 * URLs, URLs without a scheme and any other scheme do nothing. The Activity overload adds one step
 * in front: a URL whose last path segment ends in ".apk" is downloaded instead of routed, which
 * needs write-storage permission. Its non-apk path and the two-argument Context overload both
 * reach the three-argument method with isNewTask false.
 */
package com.obrovex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.xianwan.sdklibrary.util.XWUtils;
import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.article.ArticleActivity;
import com.obrovex.android.article.ArticleCommentActivity;
import com.obrovex.android.article.ArticleWebviewActivity;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.EarnActivity;
import com.obrovex.android.home.TaskActivity;
import com.obrovex.android.home.TaskCenterActivity;
import com.obrovex.android.promotion.DevoteListActivity;
import com.obrovex.android.promotion.ShoutuActivity;
import com.obrovex.android.request.Downloader;
import com.obrovex.android.task.MyTaskActivity;
import com.obrovex.android.task.NewTaskActivity;
import com.obrovex.android.task.QrcodeDetailActivity;
import com.obrovex.android.user.LoginActivity;

import java.util.List;

public class UrlJumpUtil {
    /**
     * Overload resolution picks this method only when the caller's static type is Activity, so a
     * caller holding a plain Context gets the overload below and skips the .apk check.
     */
    public static void openUrl(Activity context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);


            if (uri.getLastPathSegment() != null && uri.getLastPathSegment().endsWith(".apk")) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Without the permission it only asks for it and returns without downloading;
                    // request code 333 is what the activity's onRequestPermissionsResult receives.
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            333);

                } else {
                    Toast.makeText(context, "正在准备下载安装包...", Toast.LENGTH_SHORT).show();
                    Downloader newDownLoader = new Downloader(context);
                    // A BaseActivity host is given a reference to the downloader. The last path
                    // segment is passed as both name arguments of downloadAPK.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).setDownloader(newDownLoader);
                    }
                    newDownLoader.downloadAPK(url, uri.getLastPathSegment(), uri.getLastPathSegment());
                }
            } else {
                openUrl(context, url, false);
            }
        }
    }

    public static void openUrl(Context context, String url) {
        UrlJumpUtil.openUrl(context, url, false);
    }

    /**
     * isNewTask is forwarded only to targets whose open method takes it; the other targets ignore
     * it.
     */
    public static void openUrl(Context context, String url, boolean isNewTask) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equalsIgnoreCase("zujitoutiao")) {
                    List<String> pathSegments = uri.getPathSegments();
                    String host = uri.getAuthority();
                    // Stays empty when the URI has no path, and the targets that need an id then
                    // do nothing.
                    String lastSegment = "";
                    if (pathSegments != null && pathSegments.size() > 0) {
                        lastSegment = pathSegments.get(pathSegments.size() - 1);
                    }

                    if (host.equals("article")) {
                        if (!TextUtils.isEmpty(lastSegment)) {
                            // The segment must be a decimal integer for Integer.valueOf.
                            ArticleActivity.open(context, Integer.valueOf(lastSegment), false, isNewTask);
                        }
                    } else if (host.equals("articleweb")) {
                        // Unlike the other id-based targets, an empty segment is still passed on
                        // here.
                        ArticleWebviewActivity.open(context, lastSegment, false, isNewTask);
                    } else if (host.equals("comment")) {
                        if (!TextUtils.isEmpty(lastSegment)) {
                            ArticleCommentActivity.open(context, Integer.valueOf(lastSegment), isNewTask);
                        }
                    } else if (host.equals("taskpromo")) {
                        if (!TextUtils.isEmpty(lastSegment)) {
                            QrcodeDetailActivity.open(context, lastSegment, isNewTask);
                        }
                    } else if (host.equals("mytask007")) {
                        MyTaskActivity.open(context);
                    } else if (host.equals("mymoney")) {
                        EarnActivity.open(context);
                    } else if (host.equals("taskcenter")) {
                        TaskCenterActivity.open(context, isNewTask);
                    } else if (host.equals("newtask")) {
                        NewTaskActivity.open(context, isNewTask);
                    } else if (host.equals("shoutu")) {
                        ShoutuActivity.open(context);
                    } else if (host.equals("mytudi")) {
                        DevoteListActivity.open(context);
                    } else if (host.equals("login")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (host.equals("worldCup")) {
                        WordCupUtil.openWorldCupUrl(context);
                    } else if (host.equals("task007")) {
                        // This is the TaskActivity imported from the home package, while "task"
                        // below uses the one in the task package by its full name.
                        TaskActivity.open(context, true);
                    } else if (host.equals("task")) {
                        if (!TextUtils.isEmpty(lastSegment)) {
                            com.obrovex.android.task.TaskActivity.open(context, lastSegment, isNewTask);
                        }
                    } else if (host.equals("xianwan")) {
                        // Uses the logged-in user's id when there is one and falls back to
                        // Config.jczxId otherwise. The SDK is initialised with that id before
                        // jumpToAd, and the "xw_click" analytics event is recorded after it.
                        String uid = Config.jczxId;
                        if (Config._userInfo != null) {
                            uid = Config._userInfo.getId() + "";
                        }
                        XWUtils.getInstance(context).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", uid);
                        XWUtils.getInstance(context).jumpToAd();
                        MobclickAgent.onEvent(context, "xw_click");
                    }
                } else if (url.startsWith("http")) {
                    NormalWebViewActivity.openNewTask(context, url);
                }
            }
        }
    }
}

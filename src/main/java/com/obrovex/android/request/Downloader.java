/*
 * Downloads an APK through the system DownloadManager, waits for the completion broadcast and then
 * hands the downloaded file to the package installer. downloadAPK has to run first, because it
 * sets downloadManager and downloadId and registers the receiver that checkStatus, installAPK and
 * queryDownloadedApk depend on. When the receiver fires, checkStatus looks up the row for
 * downloadId and calls installAPK on success. On Android O and later, installAPK first checks
 * whether this app may request installs, and opens the settings screen instead if it may not. From
 * Android N on, the file goes to the installer as a FileProvider content URI, and before that as a
 * plain file URI.
 */
package com.obrovex.android.request;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class Downloader {
    /**
     * Request code given to startActivityForResult for the unknown-sources settings screen, so
     * that the calling Activity's onActivityResult can tell this result apart.
     */
    public static final int INSTALL_REQUEST_CODE = 45;

    private DownloadManager downloadManager;
    /**
     * Set by each call to enqueue, so queries only ever follow the most recent download started by
     * this instance.
     */
    private long downloadId;
    /**
     * Used for the system service, the receiver registration, toasts and starting the installer;
     * the install-permission check only happens when this is an Activity.
     */
    private Context mContext;

    public Downloader(Context context) {
        this.mContext = context;
    }

    /**
     * The status is read again by the stored downloadId rather than from the id carried in the
     * broadcast intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Saves url into the public Downloads directory as fileName, shows title in the notification
     * and the Downloads UI, then starts listening for completion.
     */
    public void downloadAPK(String url, String fileName, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setDescription("正在下载...");
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        // The receiver is registered only after downloadId is set, because checkStatus filters its
        // query on it.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Paused, pending and running need no action; success starts the install and failure shows a
     * short toast. If no row matches, only the cursor is closed.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED: {
                    break;
                }
                case DownloadManager.STATUS_PENDING: {
                    break;
                }
                case DownloadManager.STATUS_RUNNING: {
                    break;
                }
                case DownloadManager.STATUS_SUCCESSFUL: {
                    installAPK();
                    break;
                }
                case DownloadManager.STATUS_FAILED: {
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        cursor.close();
    }

    public void installAPK() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // When the app may not request installs, the settings screen opens and the method
            // returns; the install has to be started again afterwards.
            boolean installAllowed = activity.getPackageManager().canRequestPackageInstalls();
            if (!installAllowed) {
                startInstallPermissionSettingActivity(activity);
                return;
            }
        }
        Intent intent = new Intent();

        File file = queryDownloadedApk();
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext, "com.obrovex.android.fileprovider", file);
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Activity activity) {
        // The "package:" URI opens the unknown-sources toggle for this app directly.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, INSTALL_REQUEST_CODE);
    }

    /**
     * Returns null when downloadId is -1, when no row for it has a successful status, or when its
     * local URI is empty.
     */
    public File queryDownloadedApk() {
        File targetApkFile = null;
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!uriString.isEmpty()) {
                        // Only the path part of the stored local URI is kept to build the File.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }
}

/*
 * Full-screen viewer for one image or a swipeable set, with actions to decode a QR code from the
 * shown bitmap and to save it to shared storage. The "url" extra picks the first image and the
 * comma-separated "images" extra supplies the set. index tracks the position in urls, and res
 * holds the most recently loaded bitmap that scan and save both use. ImageViewGestureListener
 * turns horizontal flings into runLeft and runRight, which move index with wraparound and reload
 * through loadPic.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.utils.UrlJumpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends BaseActivity {

    ImageView imageView;

    String url;
    List<String> urls;
    int index = 0;
    Bitmap res;
    GestureDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        urls = new ArrayList<>();
        urls.clear();
        imageView = findViewById(R.id.view_scale_image_iv);
        if(getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            loadPic();
        }
        if(getIntent() != null && getIntent().hasExtra("images")) {
            // Empty pieces, such as those from ",," or a leading comma, are skipped; split already
            // drops trailing empty strings.
            String [] urlarr = getIntent().getStringExtra("images").split(",");
            for(String str:urlarr) {
                if(!TextUtils.isEmpty(str))
                    urls.add(str);
            }
            // The start index is the first entry that matches url ignoring case. With no match, or
            // no "url" extra, it stays 0, and no image loads until a swipe.
            int i = 0;
            for(String str:urls) {
                if(str.equalsIgnoreCase(url)) {
                    index = i;
                    break;
                }
                i++;
            }
            //手势控制
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            if(urls.size() > 1)
                showToast("左右滑动查看当前步骤所要求核销的图片信息");
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scan_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("二维码识别中");
                // After a 500 ms delay, the current bitmap is passed to QRcodeAsyncTask together
                // with this activity; the bitmap is null if nothing has loaded yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new QRcodeAsyncTask(res,ImageViewActivity.this).execute();
                    }
                },500);

            }
        });
        findViewById(R.id.save_tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicToAlbum();
            }
        });
        detector = new GestureDetector(this, new ImageViewGestureListener(this));
    }

    /**
     * Glide loads into a SimpleTarget, so the bitmap is kept in res for scanning and saving as
     * well as displayed. Each call uses a new target, so after quick swipes the view shows
     * whichever load finishes last.
     */
    private void loadPic() {
        Glide.with(getApplicationContext())
                .load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                res = resource;
                imageView.setImageBitmap(resource);
            }
        });
    }

    /**
     * A non-empty url opens through UrlJumpUtil; otherwise a toast says no QR code was recognized.
     * The progress dialog is hidden in both cases.
     */
    public void openUrl(String url) {
        if (url != null && !url.isEmpty())
            UrlJumpUtil.openUrl(this, url);
        else
            showToast("未识别此图片中的二维码");
        hideProgressDialog();
    }

    /**
     * On Android 6.0 and later, a missing write permission triggers a request with code 321, and
     * the method returns false without saving. Otherwise it returns false when no bitmap has
     * loaded, and true only when JPEG compression reports success.
     */
    private boolean savePicToAlbum() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            //检查是否有写入的权限
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, permissions, 321);
                return false;
            }
        }
        try {
            if (res == null) {
                return false;
            }
            //首先保存图片
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取sdcard的根目录
            File appDir = new File(sdCardDir + "/jiucaizixun/");//创建目标目录
            if (!appDir.exists())
                appDir.mkdirs();
            // The millisecond timestamp in the name gives repeated saves distinct files.
            String filename = "jiucai_" + System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, filename);
            if (!file.exists())
                file.createNewFile();
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG quality is 90 out of 100. The stream is flushed and closed before the media
                // store and scanner are told about the file.
                boolean isSuccess = res.compress(Bitmap.CompressFormat.JPEG, 90, fos);//压缩输出文件
                fos.flush();
                fos.close();
                //保存需要下面两行
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),filename, null);
                // The broadcast asks the media scanner to index the file itself, in addition to
                // the insertImage call above.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                if (isSuccess) {
                    showToast("保存成功");
                    return true;
                }
                else {
                    showToast("保存异常,请稍后再试");
                    return false;
                }
            } catch (Throwable e) {
                showToast("保存异常,请稍后再试");
                e.printStackTrace();
            }
        } catch (Throwable e) {
            showToast("保存异常,请稍后再试");
            e.printStackTrace();
        }
        return false;
    }

    private String [] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A rightward fling steps back through the list: with three images, index 0 wraps to 2.
     */
    public void runRight() {
        if(urls.size() > 0) {
            index --;
            if(index < 0)
                index = urls.size()-1;
            if(!TextUtils.isEmpty(urls.get(index))) {
                url = urls.get(index);
                loadPic();
            }
        }
    }

    /**
     * A leftward fling steps forward through the list: with three images, index 2 wraps to 0.
     */
    public void runLeft() {
        if(urls.size() > 0) {
            index ++;
            if(index >= urls.size())
                index = 0;
            if(!TextUtils.isEmpty(urls.get(index))) {
                url = urls.get(index);
                loadPic();
            }
        }
    }
}

/*
 * Drives the picture viewer from two entry points: a web page's JavaScript interface opening a
 * list of pictures, and a direct intent carrying one picture URL. Pictures come from the server
 * named by the upload.url system property, whose qr path serves a code for its text parameter, as
 * the decode at the end of the first test confirms. The helpers wait on the viewer's own state.
 * shown returns the bitmap once it is a different object from the one before. scan taps scan, runs
 * the main looper half a second, then waits for either outcome of decoding.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.server.PromoStore;
import com.obrovex.android.utils.WebViewJsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Test
    public void pagePictureSwipesScansItsQrCodeAndSaves() throws Exception {
        Screens.settle();
        Application app = RuntimeEnvironment.getApplication();
        String base = System.getProperty("upload.url");
        String plain = base + "img/photo_8.png";
        String link = "http://news.example/qr/8";
        // The link is URL-encoded into the text parameter, so the served picture decodes back to
        // link.
        String qr = base + "qr?text=" + URLEncoder.encode(link, "UTF-8");
        NormalWebViewActivity page = Robolectric.buildActivity(NormalWebViewActivity.class,
                new Intent(app, NormalWebViewActivity.class).putExtra("url", "http://news.example/photos/8")).setup().get();
        // openPic is given the picture to show and a comma-joined list. plain comes first and the
        // QR picture second, so the viewer starts on plain and a swipe reaches the QR one.
        BaseWebview webview = (BaseWebview) page.findViewById(R.id.webview);
        ((WebViewJsUtil) shadowOf(webview).getJavascriptInterface("jczx")).openPic(plain, plain + "," + qr);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.view_scale_image_iv);
        // first is kept so the swipe check can wait for a different bitmap.
        Bitmap first = shown(image, null);

        // A picture without a QR code: the failure message, and nothing opens
        scan(viewer);
        assertEquals("未识别此图片中的二维码", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also consumes the queued intent, so the later check sees only
        // what the second scan starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A swipe to the left shows the next picture, whose QR code opens its link in the browser
        long down = SystemClock.uptimeMillis();
        // A leftward drag from x 400 to x 100 at a fixed y, sent as down, move and up 30 ms apart,
        // is the swipe to the next picture.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 250, 300, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        // Passing first makes this wait until the bitmap object changes, which shows the swipe
        // took effect.
        shown(image, first);
        scan(viewer);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));

        // Saving writes the picture shown to the album
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.save_tv2).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one file is expected, and it must decode to link, so the saved picture is the QR
        // one shown after the swipe, not plain.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "jiucaizixun").listFiles();
        assertEquals(1, saved.length);
        assertEquals(link, QRCodeDecoder.syncDecodeQRCode(BitmapFactory.decodeFile(saved[0].getPath())));
    }

    @Test
    public void scanningAPromotionsQrCodeOpensThePromotion() throws Exception {
        String phone = "13800160001";
        Screens.login(phone);
        // The promotion is made from a task this user took, and its id is put into a link in the
        // app's own scheme, which the QR picture then encodes.
        String id = RequestFactory.getInstance().api().createQrcode(PromoStore.take(phone, "101"), "理财注册推广", "6").blockingFirst().getData().getId();
        String qr = System.getProperty("upload.url") + "qr?text=" + URLEncoder.encode("zujitoutiao://taskpromo/" + id, "UTF-8");
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("url", qr)).setup().get();
        shown((ImageView) viewer.findViewById(R.id.view_scale_image_iv), null);
        scan(viewer);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QrcodeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("qrcodeId"));
    }

    // Waits until the viewer shows a picture other than before
    private static Bitmap shown(final ImageView image, final Bitmap before) throws Exception {
        // before is compared by reference. Null accepts the first bitmap shown, and a given bitmap
        // makes the wait last until a new object is set.
        Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != before);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    // Taps scan and waits out its half second and the decoding, which ends in a message or a started screen
    private static void scan(ImageViewActivity viewer) throws Exception {
        viewer.findViewById(R.id.scan_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // peekNextStartedActivity leaves the started intent queued, so the caller can still take
        // it with getNextStartedActivity.
        Screens.waitFor(() -> !"二维码识别中".equals(ShadowToast.getTextOfLatestToast())
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}

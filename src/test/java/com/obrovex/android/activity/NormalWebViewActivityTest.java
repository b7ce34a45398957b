/*
 * Robolectric tests of NormalWebViewActivity running against the local server, each after logging
 * in its own phone number. The first test opens an off-portal video link through UrlJumpUtil. It
 * checks the title, the ad row, the reading ring and that the ad appears only once. The second
 * test opens a portal game page and checks the share popup and its QR code. It then checks the
 * game mode started through the page's jczxgame bridge, sharing, saving to the album and closing.
 * FileInsertImage is a shadow of MediaStore's file-path insertImage that decodes the file itself.
 */
package com.obrovex.android.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.content.ContentResolver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.utils.NormalWebViewJsUtil;
import com.obrovex.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NormalWebViewActivityTest {

    /**
     * Not on the portal host, so the page gets no game bridge.
     */
    private static final String VIDEO = "http://mini.eastday.com/video/8.html?qid=qid02523";
    /**
     * On the portal host; the shared QR code encodes this URL with the user's prom_code appended.
     */
    private static final String GAME = "http://app-portal.example/jcGuess/index.html";

    @Test
    public void pageShowsItsTitleItsAdRowOnceAndFillsTheRing() throws Exception {
        Screens.login("13800080001");
        Application app = RuntimeEnvironment.getApplication();
        UrlJumpUtil.openUrl(app, VIDEO);
        // openUrl starts the screen from the application, so the intent is taken from the
        // application shadow and the activity is built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), intent.getComponent().getClassName());
        NormalWebViewActivity page = Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
        BaseWebview webview = (BaseWebview) page.findViewById(R.id.webview);
        assertEquals(VIDEO, shadowOf(webview).getLastLoadedUrl());
        // A page off the app's portal gets no game bridge
        assertNull(shadowOf(webview).getJavascriptInterface("jczxgame"));
        // Robolectric's web view does not fetch pages, so the title callback is driven through the
        // chrome client the page installed.
        shadowOf(webview).getWebChromeClient().onReceivedTitle(webview, "夏日小视频");
        assertEquals("夏日小视频", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());

        // The server's ad row shows its picture under the page; a tap opens the row's link
        final ImageView adImage = (ImageView) page.findViewById(R.id.image_iv);
        // The ad arrives asynchronously; waitFor keeps idling the main looper until the picture is
        // set.
        Screens.waitFor(() -> adImage.isShown() && adImage.getDrawable() != null);
        adImage.performClick();
        assertEquals("http://shop.example/summer", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        // The row hides itself after a tap.
        assertFalse(page.findViewById(R.id.ad_layout).isShown());

        // The ring fills in 100 ticks of 600 ms, then hides (its reward goes through user/hanshuiEvent)
        View ring = page.findViewById(R.id.circle_hb_view);
        assertTrue(ring.isShown());
        // 100 ticks × 600 ms = 60 s, so 61 s of looper time covers every tick plus the hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(ring.isShown());

        // The ad is served once a day, so the page opened again keeps its ad row hidden
        RequestApis api = RequestFactory.getInstance().api();
        // After the first page has taken today's ad, the API answers with the no-ad message
        // instead.
        assertEquals("暂无广告", api.getDetailAd().blockingFirst().getRm());
        NormalWebViewActivity again = Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
        // Hidden is also the starting state, so no condition can be awaited; about a second of
        // idling gives the ad request time to answer before the check.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(again.findViewById(R.id.ad_layout).isShown());
    }

    @Test
    public void shareButtonAndGameModeOpenTheGameSharePopup() throws Exception {
        // The promo code is needed to build the expected QR text.
        String promo = Screens.login("13800080002").getPromo_code();
        Application app = RuntimeEnvironment.getApplication();
        // Opened directly with a url extra, bypassing UrlJumpUtil.
        NormalWebViewActivity page = Robolectric.buildActivity(NormalWebViewActivity.class,
                new Intent(app, NormalWebViewActivity.class).putExtra("url", GAME)).setup().get();
        page.findViewById(R.id.normal_share_btn).performClick();
        View popup = shownPopup();
        assertEquals("快来玩好看头条翻过瘾游戏哦，超高中奖率谁玩谁知道！", ((TextView) popup.findViewById(R.id.desc_tv)).getText().toString());
        // The share-button popup already carries the promo code.
        assertEquals(GAME + "?prom_code=" + promo, qrText((ImageView) popup.findViewById(R.id.qrcode_iv)));

        // The page's game bridge opens the game mode, which shows the popup a second later
        BaseWebview webview = (BaseWebview) page.findViewById(R.id.webview);
        ((NormalWebViewJsUtil) shadowOf(webview).getJavascriptInterface("jczxgame")).shareGame("1");
        // shareGame("1") starts a new page in game mode, with game 1 and the page URL as gameUrl.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("game", 0));
        assertEquals(GAME, intent.getStringExtra("gameUrl"));
        NormalWebViewActivity game = Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
        // Game mode hides the top bar.
        assertFalse(game.findViewById(R.id.top_bar).isShown());
        // The popup is posted a second after setup, so the clock is moved by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popup = shownPopup();
        assertEquals("@用户0002", ((TextView) popup.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("邀您来玩猜拳游戏，经典游戏根本停不下来，快来加入我~", ((TextView) popup.findViewById(R.id.desc_tv)).getText().toString());
        assertEquals(GAME + "?prom_code=" + promo, qrText((ImageView) popup.findViewById(R.id.qrcode_iv)));

        // Share through the chooser, then save the card with its QR code to the album
        popup.findViewById(R.id.imageView_share_1).performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("听说有人在【好看头条】里赚了"));
        // The storage permission is granted before save is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup.findViewById(R.id.imageView_share_4).performClick();
        assertEquals("图片保存到相册成功", ShadowToast.getTextOfLatestToast());
        // Expecting exactly one file assumes this test's external storage starts empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "jiucaizixun").listFiles();
        assertEquals(1, saved.length);

        // Closing the popup ends the game mode
        popup.findViewById(R.id.imageView16).performClick();
        // Closing the popup finishes the game-mode activity.
        assertTrue(game.isFinishing());
    }

    private static View shownPopup() throws Exception {
        // The QR image may be set after the popup shows, so the test waits for both.
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.waitFor(() -> popup.isShowing() && ((ImageView) popup.getContentView().findViewById(R.id.qrcode_iv)).getDrawable() != null);
        return popup.getContentView();
    }

    // The text of the QR code the image view shows
    private static String qrText(ImageView view) {
        // The decoder returns null when it finds no code, and assertNotNull makes that the
        // failure.
        String text = QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertNotNull(text);
        return text;
    }

    /**
     * MediaStore's insertImage of a saved file, whose ImageDecoder Robolectric's legacy graphics lack: decodes the file
     * with BitmapFactory and inserts that bitmap, as the device does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class FileInsertImage extends ShadowMediaStore.ShadowImages.ShadowMedia {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // Hands the decoded bitmap to the bitmap overload; if the file cannot be decoded, the
            // null from decodeFile is passed on.
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(imagePath), name, description);
        }
    }
}

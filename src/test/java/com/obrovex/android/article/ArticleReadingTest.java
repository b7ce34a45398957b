package com.obrovex.android.article;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an article from the feed (rows, picture viewer, read more, related rows, load more, back home), sharing it,
 * the reading reward ring and the web article.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadingTest {

    static final String NIGHT_RUN = "城市夜跑路线新开放 沿河步道全程八公里";

    @Test
    public void readAnArticleFromTheFeed() throws Exception {
        Screens.settle();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        final View homeRoot = home.getWindow().getDecorView();
        // the feed is laid out again once the banner header arrives, so wait for a settled layout before tapping
        until(home, () -> !homeRoot.isLayoutRequested() && Screens.texts(homeRoot).contains(NIGHT_RUN));
        tapRow(Screens.byText(homeRoot, NIGHT_RUN));

        ArticleActivity article = open(ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        until(article, () -> NIGHT_RUN.equals(text(root, R.id.title_tv)));
        assertEquals("城市晚报", text(root, R.id.author_tv));
        assertEquals("2024-06-18 09:30", text(root, R.id.date_tv));
        // the seeded comment and its reply
        assertEquals("2", text(root, R.id.comment_tv));
        assertFalse(Screens.texts(root).contains("对此你怎么看？欢迎在评论区留言讨论。"));
        // the list's load-more can answer before the article does and put a page of hot rows above the body
        final ListView list = root.findViewById(R.id.listview);
        assertNotNull(row(article, list, NIGHT_RUN + "。记者近日走访了解到，这件事引起了不少市民的关注。"));

        // read more shows the rest of the body
        row(article, list, "more").findViewById(R.id.more_view).performClick();
        row(article, list, "相关阅读");
        assertNotNull(row(article, list, "对此你怎么看？欢迎在评论区留言讨论。"));

        // a picture opens the viewer, and save keeps it
        View image = row(article, list, "image").findViewById(R.id.image_iv);
        image.performClick();
        final View viewer = root.findViewById(R.id.scale_image_layout);
        until(article, viewer::isShown);
        assertNotNull(((android.widget.ImageView) root.findViewById(R.id.scale_image_iv)).getDrawable());
        root.findViewById(R.id.save_tv).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        article.onBackPressed();
        assertFalse(viewer.isShown());

        // a related row opens that article
        row(article, list, "老街改造完工 百年骑楼重现旧貌").performClick();
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("arid", 0));

        // scrolling to the end loads more hot rows through article/tuijian
        final int before = list.getAdapter().getCount();
        until(article, () -> {
            list.scrollListBy(list.getHeight());
            return list.getAdapter().getCount() > before;
        });
        // one page of ten
        assertEquals(before + 10, list.getAdapter().getCount());

        // back home
        row(article, list, "back").findViewById(R.id.back_home_tv).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAnArticle() throws Exception {
        UserBean user = Screens.login("13800070001");
        ArticleActivity article = follow("zujitoutiao://article/13", ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        until(article, () -> "国产新款手机发布 续航提升三成".equals(text(root, R.id.title_tv)));

        root.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("国产新款手机发布 续航提升三成\nhttp://news.portal.example/article/13/" + user.getId(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scrollingAnArticleFillsTheRingAndCreditsTheReadingReward() throws Exception {
        Screens.login("13800070002");
        RequestApis api = RequestFactory.getInstance().api();
        ArticleActivity article = follow("zujitoutiao://article/19", ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        until(article, () -> "上半年居民消费稳步回升".equals(text(root, R.id.title_tv)));

        // a reader scrolling on, down to the hot rows, for more than the ring's hundred ticks of 250 ms
        ListView list = root.findViewById(R.id.listview);
        View ring = root.findViewById(R.id.circleView);
        for (int tick = 0; tick < 200 && ring.isShown(); tick++) {
            list.smoothScrollBy(tick % 4 == 3 ? -60 : 60, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertFalse(ring.isShown());
        until(article, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        List<String> popup = Screens.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(popup.toString(), popup.contains("+20金币"));
        assertEquals(20, api.auth().blockingFirst().getData().getProfile().getGold());
    }

    @Test
    public void webArticleShowsItsPageWithFavouriteAndShare() throws Exception {
        UserBean user = Screens.login("13800070003");
        RequestApis api = RequestFactory.getInstance().api();
        ArticleWebviewActivity web = follow("zujitoutiao://articleweb/33", ArticleWebviewActivity.class);
        final View root = web.getWindow().getDecorView();
        final BaseWebview page = root.findViewById(R.id.webview);
        until(web, () -> shadowOf(page).getLastLoadedUrl() != null);
        String html = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<h1>图解城市新能源规划 一页看懂未来五年</h1>"));

        root.findViewById(R.id.right2_btn).performClick();
        until(web, () -> "关注成功,您可以在\"我的关注\"中找到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api.isfav("article", 33).blockingFirst().getData().getIsfav());

        root.findViewById(R.id.share_btn).performClick();
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("图解城市新能源规划 一页看懂未来五年\nhttp://news.app.example/article/33/" + user.getId(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://news.app.example/article/33/" + user.getId(), send.getStringExtra(Intent.EXTRA_SUBJECT));

        // An article the server does not have shows its message and takes the loading dialog away
        ArticleWebviewActivity missing = follow("zujitoutiao://articleweb/999", ArticleWebviewActivity.class);
        until(missing, () -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    static void logout() throws Exception {
        Screens.settle();
        Config._isLogin = false;
        Config._userInfo = null;
        Config._userToken = null;
    }

    // Follows a zujitoutiao:// link from outside an activity, as a message or popup does, and opens the screen it starts
    static <T extends Activity> T follow(String link, Class<T> screen) {
        UrlJumpUtil.openUrl(RuntimeEnvironment.getApplication(), link, true);
        return open(screen);
    }

    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * Starts the screen with frames paused: the article's "read more" row bounces forever, so frames run only as the
     * clock is moved. The window is in touch mode, as under a reader's finger (LEGACY graphics start without it, and
     * a list out of touch mode keeps its selected first row in view, snapping back to the top as it scrolls).
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ShadowChoreographer.setPaused(true);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        frame();
        return activity;
    }

    // Waits for the server's answer to reach the screen
    static void until(final Activity activity, final Callable<Boolean> condition) throws Exception {
        Screens.waitFor(() -> {
            frame();
            return condition.call();
        });
    }

    // Moves the clock 20 ms: answers arrive, and frames lay the screen out
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Taps the list row that holds the view, as a finger on the row would
    static void tapRow(View inRow) {
        View row = inRow;
        ViewParent parent = row.getParent();
        while (!(parent instanceof ListView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        ListView list = (ListView) parent;
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * Scrolls the list from its top down to the first row showing the text, or the first row of that type ("more",
     * "back", "image"), and gives the row's view.
     */
    static View row(Activity activity, ListView list, String what) {
        list.setSelection(0);
        for (int step = 0; step < 100; step++) {
            frame();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                boolean type = ("more".equals(what) && row.findViewById(R.id.more_view) != null)
                        || ("back".equals(what) && row.findViewById(R.id.back_home_tv) != null)
                        || ("image".equals(what) && row.findViewById(R.id.image_iv) != null
                        && row.findViewById(R.id.image_iv).getVisibility() == View.VISIBLE);
                if (type || Screens.byText(row, what) != null) {
                    return row;
                }
            }
            list.scrollListBy(list.getHeight() / 2);
        }
        throw new AssertionError("no row " + what);
    }
}

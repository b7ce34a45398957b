/*
 * Robolectric tests that drive ArticleActivity, HomeActivity and FavHisActivity against the local
 * API. The first test favourites an article with its right2_btn, finds it in the favourites tab,
 * then unfavourites it and checks the server through RequestApis. The second opens feed rows to
 * build a reading history, clears HistoryUtil's static cache and reads one article again, then
 * checks the history tab's order. The third taps favourite while logged out. Each test first logs
 * in with its own phone number or logs out. Navigation and polling come from ArticleReadingTest's
 * static helpers, wrapped here by favHis and openFromFeed.
 */
package com.obrovex.android.article;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.user.FavHisActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.HistoryUtil;
import com.obrovex.android.views.ArticleListView;
import com.obrovex.android.views.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static com.obrovex.android.article.ArticleReadingTest.follow;
import static com.obrovex.android.article.ArticleReadingTest.logout;
import static com.obrovex.android.article.ArticleReadingTest.open;
import static com.obrovex.android.article.ArticleReadingTest.row;
import static com.obrovex.android.article.ArticleReadingTest.start;
import static com.obrovex.android.article.ArticleReadingTest.tapRow;
import static com.obrovex.android.article.ArticleReadingTest.text;
import static com.obrovex.android.article.ArticleReadingTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favouriting an article and the favourites tab, and the reading history tab of FavHisActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteHistoryTest {

    /**
     * Title of article 25 as the server returns it; it marks the loaded article and is looked up
     * in the favourites tab.
     */
    static final String SQUAD = "国家队公布亚洲杯最新名单";

    @Test
    public void favouriteShowsInTheFavouritesTabAndUnfavouriteRemovesIt() throws Exception {
        Screens.login("13800070201");
        RequestApis api = RequestFactory.getInstance().api();
        ArticleActivity article = follow("zujitoutiao://article/25", ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        // Polls until the title is shown, so the article's data has arrived before the favourite
        // button is pressed.
        until(article, () -> SQUAD.equals(text(root, R.id.title_tv)));
        root.findViewById(R.id.right2_btn).performClick();
        // The toast text is the app's answer to a successful favourite; until keeps polling while
        // the request runs.
        until(article, () -> "关注成功,您可以在\"关注/历史\"中找到".equals(ShadowToast.getTextOfLatestToast()));

        // favHis starts a separate HomeActivity, so the article activity and its root stay usable
        // for the second click below.
        FavHisActivity favHis = favHis();
        final View favs = favHis.getWindow().getDecorView();
        until(favHis, () -> Screens.texts(favs).contains(SQUAD));

        // A second click on the same button turns the favourite off again.
        root.findViewById(R.id.right2_btn).performClick();
        until(article, () -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the server directly: blockingFirst waits for each answer, the fav list must be
        // empty and isfav for type "article", id 25, must be 0.
        assertTrue(api.getFavList().blockingFirst().getData().getList().isEmpty());
        assertEquals(0, api.isfav("article", 25).blockingFirst().getData().getIsfav());
    }

    @Test
    public void historyListsOpenedArticlesNewestFirstAcrossANewProcess() throws Exception {
        Screens.login("13800070202");
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        final View homeRoot = home.getWindow().getDecorView();
        until(home, () -> Screens.texts(homeRoot).contains(ArticleReadingTest.NIGHT_RUN));
        View feed = Screens.byText(homeRoot, ArticleReadingTest.NIGHT_RUN);
        // byText returns a view inside a row, so the loop climbs parents until it reaches the
        // enclosing ArticleListView.
        while (!(feed instanceof ArticleListView)) {
            feed = (View) feed.getParent();
        }
        // the banner header can land after the rows; the taps below count positions with it
        final ListView list = (ListView) feed;
        // isLayoutRequested going false means the layout pending after the header was added has
        // run.
        until(home, () -> list.getHeaderViewsCount() > 0 && !list.isLayoutRequested());
        // The phone article is opened before the night-run article, so without the later reread it
        // would be the older history entry.
        openFromFeed(home, feed, "国产新款手机发布 续航提升三成");
        openFromFeed(home, feed, ArticleReadingTest.NIGHT_RUN);

        // a new process: HistoryUtil starts again without its cache, and the phone article is read again
        Field cache = HistoryUtil.class.getDeclaredField("_sHistoryList");
        cache.setAccessible(true);
        // The field is static, so set takes a null target; setting it to null drops the in-memory
        // history list.
        cache.set(null, null);
        openFromFeed(home, feed, "国产新款手机发布 续航提升三成");

        FavHisActivity favHis = favHis();
        ((ViewPager) favHis.findViewById(R.id.viewPager)).setSelection(1);
        ArticleReadingTest.frame();
        List<String> texts = Screens.texts(favHis.getWindow().getDecorView());
        int phone = texts.indexOf("国产新款手机发布 续航提升三成");
        int nightRun = texts.indexOf(ArticleReadingTest.NIGHT_RUN);
        // Expected order after the reread: the phone article, read last, comes before the
        // night-run article. The text list is the failure message.
        assertTrue(texts.toString(), phone >= 0 && phone < nightRun);
        // indexOf equal to lastIndexOf means the phone title appears once, so reading it again did
        // not add a duplicate row.
        assertEquals(texts.toString(), phone, texts.lastIndexOf("国产新款手机发布 续航提升三成"));
    }

    @Test
    public void favouriteWhileLoggedOutGoesToLoginAndSendsNothing() throws Exception {
        logout();
        // Article 4 is opened while logged out; the title check waits for its data before the tap.
        ArticleActivity article = follow("zujitoutiao://article/4", ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        until(article, () -> "高考志愿填报指南 专家解读热门专业".equals(text(root, R.id.title_tv)));

        root.findViewById(R.id.right2_btn).performClick();
        // getNextStartedActivity takes the intent the favourite button started, which must target
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ArticleReadingTest.frame();
        // After one frame there is still no toast, so no favourite answer reached the screen.
        assertNull(ShadowToast.getLatestToast());
    }

    // The Me tab's favourites row opens FavHisActivity
    private static FavHisActivity favHis() throws Exception {
        // Empties the queue of started intents, so the intent open reads later is the one the fav
        // row starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        final View root = home.getWindow().getDecorView();
        root.findViewById(R.id.tab_mine_tv).performClick();
        // The Me tab's content appears only after the tab click, so this polls until fav_layout
        // exists and is shown.
        until(home, () -> root.findViewById(R.id.fav_layout) != null && root.findViewById(R.id.fav_layout).isShown());
        root.findViewById(R.id.fav_layout).performClick();
        return open(FavHisActivity.class);
    }

    // Taps the feed's row with this title, which opens the article and keeps it in the history
    private static void openFromFeed(HomeActivity home, View feed, String title) {
        // row finds the list row that holds the title, byText the text view inside it, and tapRow
        // taps it.
        tapRow(Screens.byText(row(home, (ListView) feed, title), title));
        // getNextStartedActivity removes the intent it returns, so each call checks only the
        // activity this tap started.
        assertEquals(ArticleActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.obrovex.android.article;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.obrovex.android.article.ArticleReadingTest.follow;
import static com.obrovex.android.article.ArticleReadingTest.logout;
import static com.obrovex.android.article.ArticleReadingTest.open;
import static com.obrovex.android.article.ArticleReadingTest.row;
import static com.obrovex.android.article.ArticleReadingTest.text;
import static com.obrovex.android.article.ArticleReadingTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Commenting on an article with its reward, the comment list with deleting one's own comment, and the reply thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentTest {

    /**
     * Seeded comment 1 on article 1: it belongs to another user and has one reply.
     */
    static final String SEEDED = "终于有地方夜跑了，周末就去试试。";

    @Test
    public void commentOnAnArticleWithTheDailyRewardCreditedOnce() throws Exception {
        Screens.login("13800070101");
        RequestApis api = RequestFactory.getInstance().api();
        ArticleActivity article = follow("zujitoutiao://article/24", ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        until(article, () -> "全民健身运动会开幕 万人参与".equals(text(root, R.id.title_tv)));
        // Article 24 starts without comments, so the count goes 0, 1, 2.
        assertEquals("0", text(root, R.id.comment_tv));

        send(article, root, "开幕式很精彩", "评论成功");
        assertEquals("1", text(root, R.id.comment_tv));
        // The reward is shown in the latest popup window.
        List<String> popup = Screens.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(popup.toString(), popup.contains("+10金币"));
        assertEquals(10, api.auth().blockingFirst().getData().getProfile().getGold());

        // the comment reward is daily: a second comment is stored but not credited again
        send(article, root, "明年还来", "评论成功");
        assertEquals("2", text(root, R.id.comment_tv));
        assertEquals(10, api.auth().blockingFirst().getData().getProfile().getGold());
        List<CommentBean> stored = api.getArticleCommentList(24, null).blockingFirst().getData().getList();
        // Newest first.
        assertEquals("明年还来", stored.get(0).getComment());
        assertEquals("开幕式很精彩", stored.get(1).getComment());

        // the share events follow the same table: daily, so the second share of the day is refused; the web page's
        // reading reward (12) has no limit
        assertTrue(api.recordHanshui(120, 0).blockingFirst().isSuccess());
        assertFalse(api.recordHanshui(120, 0).blockingFirst().isSuccess());
        assertTrue(api.recordHanshui(121, 0).blockingFirst().isSuccess());
        assertTrue(api.recordHanshui(12, 0).blockingFirst().isSuccess());
        assertTrue(api.recordHanshui(12, 0).blockingFirst().isSuccess());
        assertEquals(110, api.auth().blockingFirst().getData().getProfile().getGold());
    }

    @Test
    public void commentListDeletesOnlyTheUsersOwnComment() throws Exception {
        Screens.login("13800070102");
        RequestApis api = RequestFactory.getInstance().api();
        // Sent through the API before opening, so the list holds a row owned by this user; a
        // parent id of 0 makes it a top-level comment.
        api.sendComment(1, "我的评论", 0).blockingFirst();
        ArticleActivity article = follow("zujitoutiao://article/1", ArticleActivity.class);
        final View articleRoot = article.getWindow().getDecorView();
        until(article, () -> "城市夜跑路线新开放 沿河步道全程八公里".equals(text(articleRoot, R.id.title_tv)));
        articleRoot.findViewById(R.id.comment_btn).performClick();

        // The comment button started CommentListActivity; open takes that intent.
        CommentListActivity comments = open(CommentListActivity.class);
        final View root = comments.getWindow().getDecorView();
        until(comments, () -> Screens.texts(root).contains(SEEDED));
        ListView list = root.findViewById(R.id.listview);
        View mine = row(comments, list, "我的评论");
        View others = row(comments, list, SEEDED);
        assertFalse(others.findViewById(R.id.delete_btn).isShown());
        // The single seeded reply.
        assertEquals("1", ((android.widget.TextView) others.findViewById(R.id.reply_count_tv)).getText().toString());

        // the server refuses to delete another user's comment
        BaseResponse refused = api.deleteComment(1).blockingFirst();
        assertFalse(refused.isSuccess());
        assertEquals("不能删除别人的评论", refused.getRm());

        mine.findViewById(R.id.delete_btn).performClick();
        confirm();
        until(comments, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Runs one more frame so the list redraws after the delete.
        ArticleReadingTest.frame();
        assertFalse(Screens.texts(root).contains("我的评论"));
        // Only the seeded comment remains.
        assertEquals(1, api.getArticleCommentList(1, null).blockingFirst().getData().getList().size());

        // a row opens its reply thread
        row(comments, list, SEEDED).performClick();
        // The seeded comment's id is 1.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("commentid", 0));
    }

    @Test
    public void replyThreadTakesAReplyAndDeletesIt() throws Exception {
        Screens.login("13800070103");
        RequestApis api = RequestFactory.getInstance().api();
        ArticleCommentActivity thread = follow("zujitoutiao://comment/1", ArticleCommentActivity.class);
        final View root = thread.getWindow().getDecorView();
        // The seeded reply; the thread also shows the parent's author and text.
        until(thread, () -> Screens.texts(root).contains("同去同去，晚上人多吗？"));
        assertTrue(Screens.texts(root).contains("晨跑的老王"));
        assertTrue(Screens.texts(root).contains(SEEDED));

        send(thread, root, "我也去", "回复成功");
        ListView list = root.findViewById(R.id.listview);
        View mine = row(thread, list, "我也去");
        assertTrue(mine.findViewById(R.id.delete_btn).isShown());
        assertFalse(row(thread, list, "同去同去，晚上人多吗？").findViewById(R.id.delete_btn).isShown());
        // Replies come newest first.
        assertEquals("我也去", api.getCommentReply(1, null).blockingFirst().getData().getList().get(0).getComment());

        mine.findViewById(R.id.delete_btn).performClick();
        confirm();
        until(thread, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        ArticleReadingTest.frame();
        assertFalse(Screens.texts(root).contains("我也去"));
        // Only the seeded reply remains.
        assertEquals(1, api.getCommentReply(1, null).blockingFirst().getData().getList().size());
    }

    @Test
    public void replyThreadLoadsItsNextPageAndRefusesAReplyBeforeItLoaded() throws Exception {
        Screens.login("13800230001");
        RequestApis api = RequestFactory.getInstance().api();
        // The new comment's id becomes the parent of twelve replies.
        int id = api.sendComment(3, "哪家店最好吃？", 0).blockingFirst().getData().getId();
        for (int i = 1; i <= 12; i++) {
            api.sendComment(3, "回复" + i, id).blockingFirst();
        }
        ArticleCommentActivity thread = follow("zujitoutiao://comment/" + id, ArticleCommentActivity.class);
        final View root = thread.getWindow().getDecorView();
        final ListView list = root.findViewById(R.id.listview);
        until(thread, () -> Screens.texts(root).contains("回复12"));
        // the first page shows the newest ten; pulling up past them adds the two oldest once
        until(thread, () -> {
            // Selecting the last row asks for the next page each round; stopping at exactly 13
            // means a page added twice would overshoot and time out.
            list.setSelection(list.getCount() - 1);
            return list.getAdapter().getCount() == 13;
        });
        // row throws if the oldest reply never appears.
        row(thread, list, "回复1");

        // a comment the server does not have leaves nothing to reply to
        ArticleCommentActivity missing = follow("zujitoutiao://comment/999999", ArticleCommentActivity.class);
        final View missingRoot = missing.getWindow().getDecorView();
        until(missing, () -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Sending then fails with the load-failure toast instead of posting a reply.
        send(missing, missingRoot, "你好", "加载数据失败，请稍后重试");
    }

    @Test
    public void commentWhileLoggedOutGoesToLoginAndSendsNothing() throws Exception {
        logout();
        ArticleActivity article = follow("zujitoutiao://article/2", ArticleActivity.class);
        final View root = article.getWindow().getDecorView();
        until(article, () -> "夏季饮食小常识 这几种水果不宜多吃".equals(text(root, R.id.title_tv)));

        ((android.widget.EditText) root.findViewById(R.id.send_et)).setText("没登录也想说");
        // While logged out, send starts LoginActivity.
        root.findViewById(R.id.send_tv).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ArticleReadingTest.frame();
        // No toast means no send was attempted.
        assertNull(ShadowToast.getLatestToast());
        // Article 2 still has no comments on the server.
        assertTrue(RequestFactory.getInstance().api().getArticleCommentList(2, null).blockingFirst().getData().getList().isEmpty());
    }

    // Types into the send box, sends, and waits for the screen's toast
    private static void send(android.app.Activity screen, View root, String text, final String toast) throws Exception {
        ((android.widget.EditText) root.findViewById(R.id.send_et)).setText(text);
        root.findViewById(R.id.send_tv).performClick();
        until(screen, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that a later send waiting for the same toast text, such as a second 评论成功,
        // cannot match this one.
        ShadowToast.reset();
    }

    // Confirms the delete dialog
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}

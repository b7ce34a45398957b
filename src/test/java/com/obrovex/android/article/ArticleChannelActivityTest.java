/*
 * Checks that hiding a channel in the channel editor drops its page from the home feed. The test
 * counts the pager's pages and opens the editor for a result. It then taps 科技 in the shown grid,
 * leaves with result code 102 and hands that result back to home. Finally, it waits for one page
 * fewer and checks that 科技 is gone from the channel strip.
 */
package com.obrovex.android.article;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleChannelActivityTest {

    @Test
    public void hidingAChannelRemovesItsPageFromTheFeed() throws Exception {
        // Lets an earlier test's late answers land before home loads.
        Screens.settle();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View homeRoot = home.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.texts(homeRoot).contains("科技"));
        final ViewPager pager = (ViewPager) homeRoot.findViewById(R.id.viewPager);
        int pages = pager.getAdapter().getCount();

        homeRoot.findViewById(R.id.channel_plus_iv).performClick();
        // The editor is started for a result, so the same intent is passed back to receiveResult
        // below.
        Intent editor = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity channels = Robolectric.buildActivity(ArticleChannelActivity.class, editor).setup().get();
        GridView shown = (GridView) channels.findViewById(R.id.show_gv);
        int position = 0;
        // Scans the grid's laid-out children in order, so 科技 must be among them.
        while (!Screens.texts(shown.getChildAt(position)).contains("科技")) {
            position++;
        }
        shown.performItemClick(shown.getChildAt(position), position, position);
        channels.findViewById(R.id.left_btn).performClick();
        assertEquals(102, shadowOf(channels).getResultCode());

        shadowOf(home).receiveResult(editor, 102, null);
        // pages was counted before editing; the feed rebuilds asynchronously, so the test waits
        // for exactly one page fewer.
        Screens.waitFor(() -> pager.getAdapter().getCount() == pages - 1);
        assertFalse(Screens.texts(homeRoot.findViewById(R.id.channel_list_view)).contains("科技"));
    }
}

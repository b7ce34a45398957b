/*
 * Robolectric tests of the home screen's search hint. One reads the hint word once it has text,
 * clicks the hint, builds the search screen from the intent the home started, and checks that
 * every listed title contains that word. The other checks that the hint text stays the same after
 * the home is destroyed.
 */
package com.obrovex.android.search;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchListsTheServersMatchesForTheHintWord() throws Exception {
        Screens.settle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final TextView hint = (TextView) home.findViewById(R.id.right_btn);
        // The hint must have text before it is read, because an empty keyword is contained in
        // every title and would make the loop below assert nothing.
        Screens.waitFor(() -> hint.getText().length() > 0);
        String keyword = hint.getText().toString();

        hint.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final ViewGroup list = (ViewGroup) search.findViewById(R.id.listview);
        // With no rows the loop would pass without checking anything, so the test first waits for
        // at least one row.
        Screens.waitFor(() -> list.getChildCount() > 0);

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.titleTv);
            // The message joins the title and the keyword, so a failure shows which row missed the
            // word.
            assertTrue(title.getText() + " / " + keyword, title.getText().toString().contains(keyword));
        }
    }

    @Test
    public void hintStopsRotatingOnceTheHomeIsDestroyed() throws Exception {
        Screens.settle();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final TextView hint = (TextView) controller.get().findViewById(R.id.right_btn);
        Screens.waitFor(() -> hint.getText().length() > 0);
        String shown = hint.getText().toString();
        controller.pause().stop().destroy();
        // Seven seconds of main-looper time pass after destroy. If anything still changed the
        // hint, the text would differ from the one read before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(shown, hint.getText().toString());
    }
}

/*
 * Opens the newcomer task screen through the app's own link, with UrlJumpUtil called from a blank
 * activity, and waits for its seven rows. It checks each row's button label and target, the
 * location task's permission flow, and the gold the server store records. Gold is read straight
 * from the store through PromoStore. doButton builds each row view fresh from the adapter, so it
 * reflects the adapter's current data rather than a laid-out child.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.server.PromoStore;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.UInfoActivity;
import com.obrovex.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Newcomer tasks, issue 12: the list with each task's done state, the buttons, and a reward credited once.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest {

    @Test
    public void newcomerTasksCreditTheirRewardOnce() throws Exception {
        String phone = "13800120007";
        Screens.login(phone);
        RequestApis api = RequestFactory.getInstance().api();

        // A plain Activity serves only as the caller of openUrl, so the intent it starts can be
        // read back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UrlJumpUtil.openUrl(from, "zujitoutiao://newtask");
        final NewTaskActivity screen = Robolectric.buildActivity(NewTaskActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter().getCount() == 7);
        // Logged in with a phone: the phone task is done and credited
        assertEquals("已完成", doButton(list, 1).getText().toString());
        // Being logged in with a phone already leaves 50 gold credited.
        assertEquals(50, PromoStore.gold(phone));

        // Row 0's button starts the bank account screen and row 5's starts the user info screen.
        // Each started intent is taken off the queue as it is checked.
        doButton(list, 0).performClick();
        assertEquals(BankAccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        doButton(list, 5).performClick();
        assertEquals(UInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Location: asks for the permission, then records the task
        assertEquals("立即完成", doButton(list, 2).getText().toString());
        // Before the tap the row shows the not-done label, and the tap must first ask for fine
        // location.
        doButton(list, 2).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric records the request but never answers it, so the result is delivered by hand
        // with request code 103, after the permission is granted so any check in the callback
        // passes too.
        screen.onRequestPermissionsResult(103, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.waitFor(() -> "已完成".equals(doButton(list, 2).getText().toString()));
        // 70 is the earlier 50 plus the 20 that the location task credits.
        assertEquals(70, PromoStore.gold(phone));

        // Only once
        assertEquals("您已经完成过该任务了", api.doNewTask(103).blockingFirst().getRm());
        // The refused second call leaves the gold at 70, so the reward is credited only once.
        assertEquals(70, PromoStore.gold(phone));
    }

    private static TextView doButton(ListView list, int position) {
        // A null convertView forces a new row, with the list as its parent.
        View row = list.getAdapter().getView(position, null, list);
        return (TextView) row.findViewById(R.id.do_tv);
    }
}

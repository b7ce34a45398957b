/*
 * Seeds dated earnings for one account, then walks the earnings history screen. The cash tab shows
 * the cash amount, the gold tab pages through thirteen records, and a date picked in the picker
 * narrows both tabs to that day. Dates are compared as the screen formats them: a year-month-day
 * label with 年, 月 and 日 in the list, and an ISO date at the start of a record's time.
 */
package com.obrovex.android.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.server.MoneyAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EarnHistoryActivityTest {

    @Test
    public void cashAndGoldTabsLoadMoreAndFilterByTheDatePicked() throws Exception {
        String phone = "13800100021";
        Screens.login(phone);
        // Two records on fixed days, then eleven without a date, thirteen gold records in all; the
        // 1.5 on the second shows on the cash page as 1.50.
        MoneyAccounts.credit(phone, 20, 0, "2024-06-17");
        MoneyAccounts.credit(phone, 30, 1.5f, "2024-06-18");
        for (int i = 0; i < 11; i++) {
            MoneyAccounts.credit(phone, 10, 0, null);
        }
        final EarnHistoryActivity screen = Robolectric.buildActivity(EarnHistoryActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        // The cash page is shown first, so its 1.50 proves that the first load has arrived.
        Screens.waitFor(() -> Screens.texts(root).contains("1.50"));

        screen.findViewById(R.id.tab_2_tv).performClick();
        final ListView[] lists = lists(root);
        // Gold pages hold ten records; selecting the last row loads the remaining three.
        Screens.waitFor(() -> lists[1].getAdapter().getCount() == 10);
        lists[1].setSelection(9);
        Screens.waitFor(() -> lists[1].getAdapter().getCount() == 13);

        // 确定 on the unmoved picker lists only the day it shows
        screen.findViewById(R.id.select_month_iv).performClick();
        DatePicker picker = screen.findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so month 5 is written as 6月, giving labels like
        // 2024年6月18日.
        String shown = picker.getYear() + "年" + (picker.getMonth() + 1) + "月" + picker.getDayOfMonth() + "日";
        screen.findViewById(R.id.ok_btn).performClick();
        Screens.waitFor(() -> Screens.texts(lists[1]).contains(shown));
        // the cash page's answer too, before the next date is asked for
        Screens.settle();
        List<String> day = Screens.texts(lists[1]);
        // The unmoved picker's day holds neither of the fixed-day records.
        assertTrue(day.toString(), !day.contains("20") && !day.contains("30"));

        // Only the picked day's records, with the day's total in the header
        screen.findViewById(R.id.select_month_iv).performClick();
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(2024, 5, 18);
        // Month 5 in the call above is June, so this picks 2024-06-18.
        screen.findViewById(R.id.ok_btn).performClick();
        // Both pages reload for the new day.
        Screens.waitFor(() -> lists[1].getAdapter().getCount() == 2 && lists[0].getAdapter().getCount() == 2);
        List<String> golds = Screens.texts(lists[1]);
        assertTrue(golds.toString(), golds.contains("2024年6月18日") && golds.contains("30") && !golds.contains("20") && !golds.contains("10"));
        // The last text in the gold list is the record's time, which begins with the ISO date.
        assertTrue(golds.toString(), golds.get(golds.size() - 1).startsWith("2024-06-18"));
    }

    // The cash and the gold page's lists: the pager adds the current page (cash) first
    private static ListView[] lists(View root) {
        // Both pages must already be children of the pager; a missing page makes getChildAt return
        // null and the lookup throw.
        ViewGroup pager = root.findViewById(R.id.viewPager);
        return new ListView[]{pager.getChildAt(0).findViewById(R.id.listview), pager.getChildAt(1).findViewById(R.id.listview)};
    }
}

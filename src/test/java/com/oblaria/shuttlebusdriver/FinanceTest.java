/*
 * Drives the financial screen of a signed-in driver. Income is picked by year, drilled down to a
 * month and then a day, and the day opens a details screen. The second tab lists withdrawals; a
 * row opens its own details, and picking the previous month empties that list. pick works the date
 * dialog and reports how many columns it had, which tells year mode (one) from month mode (two).
 * find locates a laid-out row by its date text.
 */
package com.oblaria.shuttlebusdriver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.oblaria.shuttlebusdriver.ui.pub.FinancialActivity;
import com.oblaria.shuttlebusdriver.ui.pub.FinancialDetailsActivity;
import com.oblaria.shuttlebusdriver.ui.pub.WithdrawDetailActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Income by year, month and day, the date picker, withdrawal records and their details. */
public class FinanceTest extends MoneyAppTest {

    @Test
    public void incomeDrillsDownAndWithdrawalsOpenTheirDetails() {
        mineRow(R.id.financial);
        FinancialActivity fin = next(main, FinancialActivity.class);
        waitFor(() -> !text(fin, R.id.incomeTitle).isEmpty());
        // Yesterday's seeded trip is finished; the picker goes back a year if yesterday was in the last one.
        LocalDate day = LocalDate.now().minusDays(1);
        // The year-only picker has one column. For example, on the first of January yesterday
        // falls in the last year, so column 0 is stepped back once.
        assertEquals(1, pick(fin, day.getYear() < LocalDate.now().getYear() ? 0 : -1));
        assertEquals(day.getYear() + "年", text(fin, R.id.dateView));
        // The first seven characters of an ISO date are its year and month, the text that month
        // rows show as their date.
        String month = day.toString().substring(0, 7);
        RecyclerView list = fin.findViewById(R.id.RecyclerView);
        waitFor(() -> find(rows(list), month) != null);
        BigDecimal sum = BigDecimal.ZERO;
        // Every year row's income, with its leading currency sign cut off, is summed as a
        // BigDecimal, so the header total can be compared exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(text(list, i, R.id.date).startsWith(day.getYear() + "-"));
            sum = sum.add(new BigDecimal(text(list, i, R.id.income).substring(1)));
        }
        assertEquals("收入 " + sum.toPlainString(), text(fin, R.id.incomeTitle));

        find(list, month).performClick();
        waitFor(() -> find(rows(list), day.toString()) != null);
        // Drilling into the month turns the date label from year into year and month, built by
        // putting 年 in place of the dash and appending 月.
        assertEquals(month.replace("-", "年") + "月", text(fin, R.id.dateView));
        View dayRow = find(list, day.toString());
        String dayIncome = ((TextView) dayRow.findViewById(R.id.income)).getText().toString();
        dayRow.performClick();
        FinancialDetailsActivity details = next(fin, FinancialDetailsActivity.class);
        RecyclerView entries = details.findViewById(R.id.RecyclerView);
        waitFor(() -> entries.getAdapter().getItemCount() == 4);
        rows(entries);
        assertEquals(day.toString(), text(details, R.id.dateView));
        // The details total must match the day row's income without its first character.
        assertEquals("收入 " + dayIncome.substring(1), text(details, R.id.income));
        assertTrue(text(entries, 0, R.id.title).startsWith("车票 "));
        assertTrue(text(entries, 3, R.id.title).startsWith("货物 米粉干货"));

        ((TabLayout) fin.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(View.GONE, fin.findViewById(R.id.view01).getVisibility());
        RecyclerView records = fin.findViewById(R.id.RecyclerView02);
        waitFor(() -> records.getAdapter().getItemCount() == 2);
        rows(records);
        assertEquals("(0123)", text(records, 0, R.id.BankCard));
        assertEquals("-30", text(records, 0, R.id.income));
        assertEquals("-50", text(records, 1, R.id.income));
        records.getChildAt(0).findViewById(R.id.Deile).performClick();
        WithdrawDetailActivity detail = next(fin, WithdrawDetailActivity.class);
        waitFor(() -> text(detail, R.id.BankCard).equals("提现 - (0123)"));
        assertEquals("￥ 30", text(detail, R.id.money));
        assertEquals("待处理", text(detail, R.id.text04));
        assertEquals("中国工商银行", text(detail, R.id.text05));

        // The seeded withdrawals are today's: the month before has none.
        assertEquals(2, pick(fin, 1));
        LocalDate before = LocalDate.now().minusMonths(1);
        assertEquals(String.format("%d年%02d月", before.getYear(), before.getMonthValue()), text(fin, R.id.dateView));
        waitFor(() -> records.getAdapter().getItemCount() == 0);
    }

    /** Opens the picker, steps the given column one back (none if negative), chooses; returns its column count. */
    private static int pick(FinancialActivity fin, int column) {
        click(fin, R.id.selectDate);
        View choose = inDialog("确定");
        // The picker view is the second child of the confirm button's parent. Each of its children
        // is one column, whose third child steps it back.
        ViewGroup picker = (ViewGroup) ((ViewGroup) choose.getParent()).getChildAt(1);
        if (column >= 0) {
            ((ViewGroup) picker.getChildAt(column)).getChildAt(2).performClick();
        }
        choose.performClick();
        settle(4); // its reply may repeat the rows already shown
        return picker.getChildCount();
    }

    /** The row whose date reads so. */
    private static View find(RecyclerView list, String date) {
        // Only rows that are laid out are searched, so callers pass the list through rows() first.
        // Returns null when no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list, i, R.id.date).equals(date)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

/*
 * Drives the stop-day screen of a signed-in driver through Robolectric: opening it from the main
 * screen, reading the month's stop days off its list, switching the shown month with the month
 * dialog, adding days through the add dialog and cancelling one through the list dialog. open()
 * must run first, since it sets the activity and list fields that rows() and add() read. Expected
 * rows are worked out from today's date when the test runs, so they change from day to day.
 */
package com.oblaria.shuttlebusdriver;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loper7.date_time_picker.DateTimePicker;
import com.oblaria.shuttlebusdriver.ui.pub.ShutdownActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stop days: a month's list with the month picker, adding one, cancelling one. */
public class ShutdownTest extends AppTest {

    private ShutdownActivity activity;
    private RecyclerView list;

    /** Presses the "+" (or "-") of a date picker's column. */
    private static void step(DateTimePicker picker, int column, boolean up) {
        ((ViewGroup) picker.getChildAt(column)).getChildAt(up ? 0 : 2).performClick();
    }

    private void open() {
        startSignedIn();
        click(main, R.id.ViewShutDown);
        activity = next(main, ShutdownActivity.class);
        list = activity.findViewById(R.id.RecyclerViewShutDown);
        // Waits until the month label shows the current month in the year-month form YearMonth
        // prints, so the screen has its month before the list is read.
        waitFor(() -> YearMonth.now().toString().equals(text(activity, R.id.time)));
    }

    /** The stop days the list shows. */
    private String rows() {
        List<String> days = new ArrayList<>();
        // Rows exist only after a layout pass, so the list is laid out before its children are
        // read.
        TravelRouteTest.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            days.add(((TextView) list.getChildAt(i).findViewById(R.id.time)).getText().toString());
        }
        // Days are joined with commas in list order; an empty list gives an empty string.
        return String.join(",", days);
    }

    /** Opens the add dialog, moves its year (and day) on, confirms. */
    private void add(boolean nextYear, int dayStep) {
        click(activity, R.id.btn_set);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DateTimePicker picker = dialog.findViewById(R.id.timepicker1);
        if (nextYear) {
            // Column 0 is taken as the year, and its + button moves the picked date a year on.
            step(picker, 0, true);
        }
        if (dayStep != 0) {
            // Column 2 is taken as the day: + for a positive step, - for a negative one. Only the
            // sign of dayStep counts, so the date moves one day at most.
            step(picker, 2, dayStep > 0);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void monthListedStopDaysAddedAndOneCancelled() {
        open();
        YearMonth now = YearMonth.now();
        // Of the days 5 and 9 days from today, only those still in this month are expected. On the
        // 28th of a 30-day month neither is, and the list must be empty.
        String seeded = Stream.of(5, 9).map(LocalDate.now()::plusDays).filter(d -> YearMonth.from(d).equals(now))
                .map(LocalDate::toString).collect(Collectors.joining(","));
        waitFor(() -> rows().equals(seeded));

        // the month a year on has no stop day yet, so cancelling one there is refused
        click(activity, R.id.onSetDate);
        // The month dialog's content root holds a card whose second child is taken as its picker;
        // stepping its column 0 moves the month a year on.
        ViewGroup card = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        step((DateTimePicker) card.getChildAt(1), 0, true);
        inDialog("确定").performClick();
        settle(3);
        YearMonth later = now.plusYears(1);
        assertEquals(later.toString(), text(activity, R.id.time));
        assertEquals("", rows());
        click(activity, R.id.btn_stop);
        assertEquals("当前月份无停运！", toast());

        // two stop days that month, a day apart, listed in date order
        LocalDate first = LocalDate.now().plusYears(1);
        // On the 1st the second day goes one later, otherwise one earlier, so both stay in the
        // same month: on the 1st the days are the 1st and 2nd, on the 15th the 15th and 14th.
        boolean up = first.getDayOfMonth() == 1;
        LocalDate second = first.plusDays(up ? 1 : -1);
        add(true, 0);
        waitFor(() -> rows().equals(first.toString()));
        assertEquals("设置停运成功！", toast());
        add(true, up ? 1 : -1);
        // The list is expected in date order, whichever day was added first.
        String both = Stream.of(first, second).sorted().map(LocalDate::toString).collect(Collectors.joining(","));
        waitFor(() -> rows().equals(both));
        assertEquals("桂林—临桂", ((TextView) list.getChildAt(0).findViewById(R.id.routeName)).getText());
        assertEquals("桂C·D2578", ((TextView) list.getChildAt(0).findViewById(R.id.busNum)).getText());

        // cancel the later one, picked in the list dialog
        click(activity, R.id.btn_stop);
        // Item 1 of the list dialog is taken as the later day.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The earlier day stays: first when second went a day later, else second.
        LocalDate kept = up ? first : second;
        waitFor(() -> rows().equals(kept.toString()));
        assertEquals("取消停运成功！", toast());
    }

    @Test
    public void dayThePickerShowsIsAddedOnceOnly() {
        open();
        add(false, 0);
        waitFor(() -> rows().contains(LocalDate.now().toString()));
        add(false, 0);
        // Adding the same day a second time is refused with a toast rather than listed twice.
        waitFor(() -> "该日期已设置停运".equals(toast()));
    }
}

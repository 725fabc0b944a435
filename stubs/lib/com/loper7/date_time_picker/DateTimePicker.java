// Stand-in for the loper7 date-time picker: a row with one column per field that setDisplayType
// names (0 year, 1 month, 2 day, 3 hour, 4 minute). Each column holds a "+" button, the value
// (with its unit when showLabel(true)) and a "-" button; every step hands the picked time in
// milliseconds to the OnDateTimeChangedListener. It starts at the current time.
package com.loper7.date_time_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePicker extends LinearLayout {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, long millisecond);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] LABELS = {"年", "月", "日", "时", "分"};

    private final Calendar calendar = Calendar.getInstance();
    private final List<TextView> values = new ArrayList<>();
    private int[] displayType = {0, 1, 2, 3, 4};
    private boolean showLabel = false;
    private OnDateTimeChangedListener listener = null;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        build();
    }

    public void showLabel(boolean showLabel) {
        this.showLabel = showLabel;
        refresh();
    }

    public void setDisplayType(int[] displayType) {
        this.displayType = displayType;
        build();
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setDefaultMillisecond(long millisecond) {
        calendar.setTimeInMillis(millisecond);
        refresh();
    }

    public long getMillisecond() {
        return calendar.getTimeInMillis();
    }

    private void build() {
        removeAllViews();
        values.clear();
        for (int type : displayType) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            TextView value = new TextView(getContext());
            value.setGravity(Gravity.CENTER);
            value.setTag(type);
            values.add(value);
            column.addView(step(type, 1));
            column.addView(value);
            column.addView(step(type, -1));
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    private Button step(int type, int amount) {
        Button button = new Button(getContext());
        button.setText(amount > 0 ? "+" : "-");
        button.setOnClickListener(v -> {
            calendar.add(FIELDS[type], amount);
            refresh();
            if (null != listener) {
                listener.onDateTimeChanged(this, calendar.getTimeInMillis());
            }
        });
        return button;
    }

    private void refresh() {
        for (TextView value : values) {
            int type = (Integer) value.getTag();
            // Calendar counts months from 0.
            int number = calendar.get(FIELDS[type]) + (type == 1 ? 1 : 0);
            value.setText(showLabel ? number + LABELS[type] : String.valueOf(number));
        }
    }
}

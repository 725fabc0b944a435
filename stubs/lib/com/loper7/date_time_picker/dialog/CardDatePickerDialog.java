// Stand-in for the loper7 date-time picker: a dialog card with a title, a DateTimePicker at the
// builder's default time showing the builder's fields, and a choose button that hands the picked
// milliseconds to the choose listener and closes the dialog.
package com.loper7.date_time_picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loper7.date_time_picker.DateTimePicker;

public class CardDatePickerDialog extends Dialog {

    public interface OnChooseListener {
        /** Nothing reads the result: return null. */
        Void onChoose(long millisecond);
    }

    public static class Builder {
        private String title = null;
        private int[] displayType = {0, 1, 2, 3, 4};
        private long defaultTime = System.currentTimeMillis();
        private String chooseText = null;
        private OnChooseListener onChoose = null;

        public Builder(Context context) {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** The card has no back-to-now button. */
        public void showBackNow(boolean show) {
        }

        public void setDisplayType(int... displayType) {
            this.displayType = displayType;
        }

        /** The card shows no focus-date line. */
        public void showFocusDateInfo(boolean show) {
        }

        public void setDefaultTime(long millisecond) {
            defaultTime = millisecond;
        }

        public void setOnChoose(String text, OnChooseListener listener) {
            chooseText = text;
            onChoose = listener;
        }
    }

    public CardDatePickerDialog(Context context, Builder builder) {
        super(context);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(builder.title);
        card.addView(title);
        DateTimePicker picker = new DateTimePicker(context);
        picker.setDisplayType(builder.displayType);
        picker.showLabel(true);
        picker.setDefaultMillisecond(builder.defaultTime);
        card.addView(picker);
        Button choose = new Button(context);
        choose.setText(builder.chooseText);
        choose.setOnClickListener(v -> {
            builder.onChoose.onChoose(picker.getMillisecond());
            dismiss();
        });
        card.addView(choose);
        setContentView(card);
    }
}

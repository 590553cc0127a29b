/*
 * Stand-in for the option/time picker library (com.bigkoo.pickerview), written for this project:
 * only the members the app calls. A dialog with the platform's date and time pickers.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText = "取消";
        private String submitText = "确定";
        private String titleText = "";
        private int titleSize = 18;
        private int titleColor = 0xFF000000;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private boolean outSideCancelable = true;
        private int startYear;
        private int endYear;
        private Calendar date = Calendar.getInstance();

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Only year, month, day, hour and minute are picked. */
        public Builder setType(Type type) {
            // The type argument is ignored in this stub, which always shows the platform date
            // picker and a 24-hour time picker, whereas in the library the type chooses which
            // wheels appear.
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        /** The platform pickers keep their own text size. */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        /** Colour values (not resource ids). */
        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The platform pickers carry their own unit labels. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Dialog dialog;

    private TimePickerView(final Builder b) {
        Context ctx = b.context;
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(ctx);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(ctx, b.cancelText, b.cancelColor);
        TextView title = new TextView(ctx);
        title.setText(b.titleText);
        title.setTextSize(b.titleSize);
        title.setTextColor(b.titleColor);
        title.setGravity(Gravity.CENTER);
        Button submit = button(ctx, b.submitText, b.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        final DatePicker datePicker = new DatePicker(ctx);
        datePicker.init(b.date.get(Calendar.YEAR), b.date.get(Calendar.MONTH), b.date.get(Calendar.DAY_OF_MONTH), null);
        if (b.endYear > 0) {
            Calendar c = Calendar.getInstance();
            c.set(b.startYear, Calendar.JANUARY, 1, 0, 0, 0);
            datePicker.setMinDate(c.getTimeInMillis());
            c.set(b.endYear, Calendar.DECEMBER, 31, 23, 59, 59);
            datePicker.setMaxDate(c.getTimeInMillis());
        }
        final TimePicker timePicker = new TimePicker(ctx);
        timePicker.setIs24HourView(true);
        timePicker.setHour(b.date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(b.date.get(Calendar.MINUTE));
        root.addView(datePicker);
        root.addView(timePicker);
        dialog = new Dialog(ctx);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                c.set(Calendar.MILLISECOND, 0);
                dialog.dismiss();
                b.listener.onTimeSelect(c.getTime(), v);
            }
        });
    }

    private static Button button(Context ctx, String text, int color) {
        Button button = new Button(ctx);
        button.setText(text);
        button.setTextColor(color);
        return button;
    }

    public void show() {
        dialog.show();
    }
}

// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served by any registry): only the members this app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A year-and-month picker: a dialog with a year wheel and a month wheel kept within the range, and
 * confirm/cancel buttons. Confirming reports the first day of the chosen month.
 */
public class TimePickerView {

    /** The fields picked (this stand-in picks year and month). */
    public enum Type {
        YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String yearLabel = "";
        private String monthLabel = "";
        private int dividerColor = 0xFFD5D5D5;
        private int contentSize = 18;
        private Calendar date;
        private Calendar start;
        private Calendar end;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private String title = "";
        private int titleColor = 0xFF000000;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The type is ignored in this stub, which always shows a year wheel and a month wheel; the
         * library lays out its wheels by the type given.
         */
        public Builder setType(Type type) {
            return this; // YEAR_MONTH is the only type
        }

        /**
         * Only the year and month labels are kept in this stub, and the other four arguments are
         * dropped; the library also shows the day, hour, minute and second labels on their wheels.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            yearLabel = year == null ? "" : year;
            monthLabel = month == null ? "" : month;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        /** Text size, in sp, of the wheels' labels. */
        public Builder setContentSize(int size) {
            // Only the label TextViews take this size in this stub, and the NumberPicker wheels
            // keep their own text size; the library sets the wheels' text to this size.
            contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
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

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder b;
    private final int minMonth; // year * 12 + month (0-based)
    private final int maxMonth;
    private int selected;

    private TimePickerView(Builder builder) {
        b = builder;
        minMonth = builder.start != null ? monthIndex(builder.start) : 1900 * 12;
        int max = builder.end != null ? monthIndex(builder.end) : 2100 * 12 + 11;
        maxMonth = Math.max(minMonth, max);
        Calendar initial = builder.date != null ? builder.date : Calendar.getInstance();
        selected = clamp(monthIndex(initial));
    }

    private static int monthIndex(Calendar c) {
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    private int clamp(int index) {
        return Math.max(minMonth, Math.min(maxMonth, index));
    }

    public void show() {
        Context context = b.context;
        final NumberPicker years = new NumberPicker(context);
        final NumberPicker months = new NumberPicker(context);
        years.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        months.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        years.setWrapSelectorWheel(false);
        years.setMinValue(minMonth / 12);
        years.setMaxValue(maxMonth / 12);
        years.setValue(selected / 12);
        fitMonths(months, selected / 12, selected % 12 + 1);
        years.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitMonths(months, newVal, months.getValue());
            }
        });

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(years);
        wheels.addView(label(context, b.yearLabel));
        wheels.addView(months);
        wheels.addView(label(context, b.monthLabel));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        View divider = new View(context);
        divider.setBackgroundColor(b.dividerColor);
        content.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        content.addView(wheels, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView titleView = label(context, b.title);
        titleView.setTextColor(b.titleColor);
        titleView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = clamp(years.getValue() * 12 + months.getValue() - 1);
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(selected / 12, selected % 12, 1);
                        if (b.listener != null) {
                            b.listener.onTimeSelect(chosen.getTime(), null);
                        }
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b.submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b.cancelColor);
    }

    /** Months 1..12 of a year, cut to the range. */
    private void fitMonths(NumberPicker months, int year, int month) {
        int first = year == minMonth / 12 ? minMonth % 12 + 1 : 1;
        int last = year == maxMonth / 12 ? maxMonth % 12 + 1 : 12;
        months.setMinValue(1); // widen first, so min never exceeds max in between
        months.setMaxValue(12);
        months.setMinValue(first);
        months.setMaxValue(last);
        months.setValue(Math.max(first, Math.min(last, month)));
        months.setWrapSelectorWheel(false);
    }

    private TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentSize);
        return view;
    }
}

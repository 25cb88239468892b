/*
 * Shows a date and time picker whose builder sets which of the six fields appear, their label
 * suffixes, wrapping, divider colour, text size and host view. The constructor adds one
 * NumberPicker to a PickerPanel for each shown field and keeps it in wheels at that field's index,
 * so hidden fields stay null. The calendar field holds the last date passed to setDate and
 * supplies every field that has no wheel. Year and month changes call updateDayRange so the day
 * wheel's maximum follows the month, and confirm builds the result in getSelectedDate.
 */
package com.melnotia.maimai.ui.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date (and time) picker of up to six wheels: year, month, day, hour, minute, second; the
 * builder's type array says which show. Confirm hands the picked date to the listener.
 */
public class DatePickerDialog2 {

    /**
     * Inclusive bounds of the year wheel, used in the ranges table below.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    public interface OnDateSelectListener {
        void onDateSelect(Date date, View v);
    }

    public static class DatePickerBuilder {
        private final Context context;
        private final OnDateSelectListener listener;
        /**
         * Indexes match the wheels array: year, month, day, hour, minute, second. The default
         * shows only the date.
         */
        private boolean[] type = new boolean[]{true, true, true, false, false, false};
        /**
         * Each label is appended after the number on its wheel; the constructor turns a null entry
         * into "".
         */
        private String[] labels = new String[]{"", "", "", "", "", ""};
        private boolean cyclic;
        private boolean dialog;
        /**
         * Integer so that null means not set, which keeps the panel's own divider colour.
         */
        private Integer dividerColor;
        /**
         * Zero, the default, or any negative size leaves the wheel text size unchanged (see
         * PickerPanel.setWheelTextSize).
         */
        private int contentTextSize;
        /**
         * When set and not in dialog mode, the panel shows inside this view instead of in a
         * Dialog.
         */
        private ViewGroup decorView;

        public DatePickerBuilder(Context context, OnDateSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public DatePickerBuilder setType(boolean[] type) {
            // A null array or one of any other length is ignored and the previous type is kept.
            // The clone keeps later writes to the caller's array from changing the picker.
            if (type != null && type.length == 6) {
                this.type = type.clone();
            }
            return this;
        }

        public DatePickerBuilder setLabel(String year, String month, String day, String hours, String mins,
                                          String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public DatePickerBuilder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public DatePickerBuilder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public DatePickerBuilder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public DatePickerBuilder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public DatePickerBuilder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public DatePickerDialog2 build() {
            return new DatePickerDialog2(this);
        }
    }

    private final PickerPanel panel;
    /** year, month (1-12), day, hour, minute, second; null where the type hides the field. */
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar calendar = Calendar.getInstance();

    private DatePickerDialog2(DatePickerBuilder builder) {
        panel = new PickerPanel(builder.context);
        panel.setDialogMode(builder.dialog);
        panel.setDecorView(builder.decorView);
        if (builder.dividerColor != null) {
            panel.setDividerColor(builder.dividerColor);
        }
        // Min and max per field in wheel order. The day starts at 31 and is narrowed by
        // updateDayRange.
        int[][] ranges = {{START_YEAR, END_YEAR}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            // Wheels are added to the row in field order, so hidden fields leave no gap.
            NumberPicker wheel = panel.addWheel();
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            wheel.setWrapSelectorWheel(builder.cyclic);
            final String label = builder.labels[i] == null ? "" : builder.labels[i];
            // The year is shown as is, and the other fields are padded to two digits: 5 becomes
            // "05", then the label follows.
            final boolean twoDigits = i > 0;
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (twoDigits && value < 10 ? "0" + value : String.valueOf(value)) + label;
                }
            });
            PickerPanel.setWheelTextSize(wheel, builder.contentTextSize);
            wheels[i] = wheel;
        }
        // Only the year and month wheels get this listener. When setMaxValue lowers the day
        // maximum below the current day, NumberPicker moves the value down to the new maximum.
        NumberPicker.OnValueChangeListener dayFixer = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        if (wheels[0] != null) {
            wheels[0].setOnValueChangedListener(dayFixer);
        }
        if (wheels[1] != null) {
            wheels[1].setOnValueChangedListener(dayFixer);
        }
        final OnDateSelectListener listener = builder.listener;
        panel.setOnConfirmListener(new PickerPanel.OnConfirmListener() {
            @Override
            public void onConfirm(View confirmView) {
                if (listener != null) {
                    listener.onDateSelect(getSelectedDate(), confirmView);
                }
            }
        });
        // Starts at the current time; setDate also runs the first updateDayRange.
        setDate(Calendar.getInstance());
    }

    /**
     * Turns the wheels to the given date.
     */
    public void setDate(Calendar date) {
        if (date == null) {
            return;
        }
        // The millis are copied into this object's own calendar, so later changes to the caller's
        // Calendar don't move the picker.
        calendar.setTimeInMillis(date.getTimeInMillis());
        int[] values = {
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)};
        // Year and month are set before the day range is updated and the day is set. If the
        // maximum were still 28 from February, setting day 31 first would be cut to 28.
        for (int i = 0; i < 2; i++) {
            if (wheels[i] != null) {
                wheels[i].setValue(values[i]);
            }
        }
        updateDayRange();
        for (int i = 2; i < 6; i++) {
            if (wheels[i] != null) {
                wheels[i].setValue(values[i]);
            }
        }
    }

    public void show() {
        panel.show();
    }

    /**
     * Sets the day wheel's maximum to the length of the month picked on the wheels, using the
     * stored calendar for a hidden year or month. For example, 2024 and 2 give 29, and 2023 and 2
     * give 28.
     */
    private void updateDayRange() {
        if (wheels[2] == null) {
            return;
        }
        Calendar month = Calendar.getInstance();
        // clear() drops the day and time fields, so a day such as 31 can't roll February over into
        // March before getActualMaximum is read.
        month.clear();
        month.set(Calendar.YEAR, wheels[0] != null ? wheels[0].getValue() : calendar.get(Calendar.YEAR));
        // Wheel months run 1 to 12 and Calendar months from 0, hence the minus 1. The fallback
        // adds 1 only so both branches share that subtraction.
        month.set(Calendar.MONTH, (wheels[1] != null ? wheels[1].getValue() : calendar.get(Calendar.MONTH) + 1) - 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getSelectedDate() {
        // A clone of the stored calendar, so hidden fields and the time zone come from the last
        // setDate.
        Calendar picked = (Calendar) calendar.clone();
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.SECOND};
        // the day is set last, after the month it belongs to
        picked.set(Calendar.DAY_OF_MONTH, 1);
        // The day is skipped here, and month wheel values are shifted to Calendar's 0-based
        // months. Because the day was reset to 1 first, a stored 31 followed by April can't roll
        // into May.
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null && i != 2) {
                picked.set(fields[i], i == 1 ? wheels[i].getValue() - 1 : wheels[i].getValue());
            }
        }
        int day = wheels[2] != null ? wheels[2].getValue() : calendar.get(Calendar.DAY_OF_MONTH);
        // Clamps the day to the chosen month: a day of 31 with the month wheel at 4 gives 30.
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return picked.getTime();
    }
}

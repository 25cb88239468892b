/*
 * Shows a one-wheel picker over a list of options. The constructor puts a single non-wrapping
 * NumberPicker on a PickerPanel. setPicker fills the wheel with the options' strings,
 * setSelectOptions moves it and show opens the panel. On confirm the wheel value is reported, and
 * since the minimum is always 0 that value equals the option's index.
 */
package com.melnotia.maimai.ui.picker;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-wheel picker over a list of options, each shown by its toString(). Confirm hands the
 * index of the picked option to the listener (as options1; option2 and options3 are 0).
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        /**
         * Null means the panel's default button colour stays.
         */
        private Integer submitColor;
        private Integer cancelColor;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final PickerPanel panel;
    private final NumberPicker wheel;

    private OptionsPickerView(Builder builder) {
        panel = new PickerPanel(builder.context);
        if (builder.submitColor != null) {
            panel.setSubmitColor(builder.submitColor);
        }
        if (builder.cancelColor != null) {
            panel.setCancelColor(builder.cancelColor);
        }
        wheel = panel.addWheel();
        wheel.setWrapSelectorWheel(false);
        final OnOptionsSelectListener listener = builder.listener;
        panel.setOnConfirmListener(new PickerPanel.OnConfirmListener() {
            @Override
            public void onConfirm(View confirmView) {
                // Displayed values stay null until setPicker receives a non-empty list, so
                // confirming an empty picker calls nothing.
                if (listener != null && wheel.getDisplayedValues() != null) {
                    listener.onOptionsSelect(wheel.getValue(), 0, 0, confirmView);
                }
            }
        });
    }

    public void setPicker(List<?> options) {
        List<String> names = new ArrayList<>();
        if (options != null) {
            for (Object option : options) {
                // String.valueOf turns a null element into the text "null" rather than failing.
                names.add(String.valueOf(option));
            }
        }
        // Cleared before the range changes, so the old array is never paired with a new, larger
        // range: going from 2 names to 5 would leave indexes 2 to 4 without text.
        wheel.setDisplayedValues(null);
        if (names.isEmpty()) {
            // An empty or null list leaves a single slot, 0, with no displayed values.
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            return;
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(names.size() - 1);
        wheel.setDisplayedValues(names.toArray(new String[0]));
    }

    public void setSelectOptions(int option1) {
        // Indexes outside the current range, such as -1, or anything but 0 after an empty list,
        // are ignored.
        if (option1 >= wheel.getMinValue() && option1 <= wheel.getMaxValue()) {
            wheel.setValue(option1);
        }
    }

    public void show() {
        panel.show();
    }
}

package com.melnotia.maimai.ui;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;

/**
 * The app's dialogs, built with CircleDialog: builders already set to the app's look, and the
 * shared styles callers apply on top (the dialog frame, and the positive and negative button
 * colours).
 */
public class DialogBuilder {

    private static final int POSITIVE_TEXT_COLOR = 0xFF3576FF;
    private static final int NEGATIVE_TEXT_COLOR = 0xFF999999;

    /**
     * The app's dialog frame: centred, 80% of the screen width.
     */
    public static final ConfigDialog DEFAULT_STYLE = new ConfigDialog() {
        @Override
        public void onConfig(DialogParams params) {
            params.gravity = Gravity.CENTER;
            params.width = 0.8f;
        }
    };

    /**
     * A highlighted (confirming) button.
     */
    public static final ConfigButton BUTTON_STYLE_POSITIVE = new ConfigButton() {
        @Override
        public void onConfig(ButtonParams params) {
            params.textColor = POSITIVE_TEXT_COLOR;
        }
    };

    /**
     * A plain (dismissing) button.
     */
    public static final ConfigButton BUTTON_STYLE_NEGATIVE = new ConfigButton() {
        @Override
        public void onConfig(ButtonParams params) {
            params.textColor = NEGATIVE_TEXT_COLOR;
        }
    };

    /**
     * A list sheet at the bottom of the screen, full width.
     */
    private static final ConfigDialog LIST_STYLE = new ConfigDialog() {
        @Override
        public void onConfig(DialogParams params) {
            params.gravity = Gravity.BOTTOM;
            params.width = 1f;
        }
    };

    private DialogBuilder() {
    }

    /**
     * A message dialog in the app's look: the default frame, a highlighted positive button and a
     * plain negative one.
     */
    public static CircleDialog.Builder create(FragmentActivity activity) {
        return new CircleDialog.Builder(activity)
                .configDialog(DEFAULT_STYLE)
                .configPositive(BUTTON_STYLE_POSITIVE)
                .configNegative(BUTTON_STYLE_NEGATIVE);
    }

    /**
     * A list of choices shown as a sheet at the bottom of the screen, with a plain cancel button.
     */
    public static CircleDialog.Builder createListBuilder(FragmentActivity activity) {
        return new CircleDialog.Builder(activity)
                .configDialog(LIST_STYLE)
                .configNegative(BUTTON_STYLE_NEGATIVE);
    }
}

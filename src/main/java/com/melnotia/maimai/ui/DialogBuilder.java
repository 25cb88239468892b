package com.melnotia.maimai.ui;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.DialogParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;

/**
 * The app's dialogs, built with CircleDialog: builders already set to the app's look, and the
 * shared styles callers apply on top (the dialog frame, and the positive and negative button
 * colours). The CircleDialog settings return the DialogBuilder, so a chain can set the message
 * and buttons after them.
 */
public class DialogBuilder extends CircleDialog.Builder {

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

    private DialogBuilder(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A message dialog in the app's look: the default frame, a highlighted positive button and a
     * plain negative one.
     */
    public static DialogBuilder create(FragmentActivity activity) {
        return new DialogBuilder(activity)
                .configDialog(DEFAULT_STYLE)
                .configPositive(BUTTON_STYLE_POSITIVE)
                .configNegative(BUTTON_STYLE_NEGATIVE);
    }

    /**
     * A list of choices shown as a sheet at the bottom of the screen, with a plain cancel button.
     */
    public static DialogBuilder createListBuilder(FragmentActivity activity) {
        return new DialogBuilder(activity)
                .configDialog(LIST_STYLE)
                .configNegative(BUTTON_STYLE_NEGATIVE);
    }

    public DialogBuilder setMessage(CharSequence message) {
        setText(message == null ? null : message.toString());
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        setPositive(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        setNegative(text, listener);
        return this;
    }

    @Override
    public DialogBuilder configText(ConfigText configText) {
        super.configText(configText);
        return this;
    }

    @Override
    public DialogBuilder configPositive(ConfigButton configButton) {
        super.configPositive(configButton);
        return this;
    }

    @Override
    public DialogBuilder configNegative(ConfigButton configButton) {
        super.configNegative(configButton);
        return this;
    }

    @Override
    public DialogBuilder setItems(Object items, OnRvItemClickListener listener) {
        super.setItems(items, listener);
        return this;
    }

    @Override
    public DialogBuilder configDialog(ConfigDialog configDialog) {
        super.configDialog(configDialog);
        return this;
    }

    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }
}

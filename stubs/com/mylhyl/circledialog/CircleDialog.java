// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): CircleDialog.
package com.mylhyl.circledialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigDialog;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.CircleParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;

public final class CircleDialog {

    private CircleDialog() {
    }

    /**
     * Collects a dialog's text, list, buttons and frame, then shows it in the activity. The
     * config callbacks run at once on the part they configure.
     */
    public static class Builder {

        private final FragmentActivity mActivity;
        private final CircleParams mCircleParams = new CircleParams();
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private OnRvItemClickListener mItemListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private BaseCircleDialog mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public CircleParams getCircleParams() {
            return mCircleParams;
        }

        private TextParams textParams() {
            if (mCircleParams.textParams == null) {
                mCircleParams.textParams = new TextParams();
            }
            return mCircleParams.textParams;
        }

        private ButtonParams positiveParams() {
            if (mCircleParams.positiveParams == null) {
                mCircleParams.positiveParams = new ButtonParams();
            }
            return mCircleParams.positiveParams;
        }

        private ButtonParams negativeParams() {
            if (mCircleParams.negativeParams == null) {
                mCircleParams.negativeParams = new ButtonParams();
            }
            return mCircleParams.negativeParams;
        }

        public Builder setText(String text) {
            textParams().text = text;
            return this;
        }

        public Builder configText(ConfigText configText) {
            configText.onConfig(textParams());
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            positiveParams().text = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder configPositive(ConfigButton configButton) {
            configButton.onConfig(positiveParams());
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            negativeParams().text = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder configNegative(ConfigButton configButton) {
            configButton.onConfig(negativeParams());
            return this;
        }

        /** items: an array or a list of ItemParams (or of any objects, shown by toString). */
        public Builder setItems(Object items, OnRvItemClickListener listener) {
            if (mCircleParams.itemsParams == null) {
                mCircleParams.itemsParams = new ItemsParams();
            }
            mCircleParams.itemsParams.items = items;
            mItemListener = listener;
            return this;
        }

        public Builder configDialog(ConfigDialog configDialog) {
            configDialog.onConfig(mCircleParams.dialogParams);
            return this;
        }

        public Builder setGravity(int gravity) {
            mCircleParams.dialogParams.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCircleParams.dialogParams.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCircleParams.dialogParams.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public BaseCircleDialog show() {
            mDialog = AbsCircleDialog.newAbsCircleDialog(mCircleParams, mItemListener,
                    mPositiveListener, mNegativeListener);
            mDialog.setOnDismissListener(mOnDismissListener);
            mDialog.show(mActivity);
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismissAllowingStateLoss();
                mDialog = null;
            }
        }
    }
}

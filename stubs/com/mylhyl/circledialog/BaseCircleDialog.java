// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): BaseCircleDialog.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment whose content comes from createView(), shown in a rounded frame of the
 * background colour, placed by gravity, width a share of the screen width.
 */
public abstract class BaseCircleDialog extends DialogFragment {

    private int mGravity = Gravity.CENTER;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mCanceledBack = true;
    private float mWidth = 0.9f;
    private int mBackgroundColor = Color.WHITE;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup container);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = createView(getContext(), inflater, container);
        if (view != null && mBackgroundColor != Color.TRANSPARENT) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(mBackgroundColor);
            background.setCornerRadius(10 * getResources().getDisplayMetrics().density);
            view.setBackground(background);
        }
        return view;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            dialog.setCancelable(mCanceledBack);
            setCancelable(mCanceledBack);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = mGravity;
                lp.width = (int) (metrics.widthPixels * mWidth);
                window.setAttributes(lp);
            }
        }
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public BaseCircleDialog show(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(this, getClass().getSimpleName())
                .commitAllowingStateLoss();
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
    }

    /** Whether the back key closes the dialog. */
    public void setCanceledBack(boolean canceledBack) {
        mCanceledBack = canceledBack;
    }

    /** Width as a share of the screen width (0..1). */
    public void setWidth(float width) {
        mWidth = width;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }
}

package com.melnotia.maimai.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog fragment made from a layout: getLayoutId() is inflated, the window gets a clear
 * background, the width getWidth() (full width by default) and whatever setupLayoutParams sets;
 * it closes on an outside touch only if canceledOnTouchOutside() says so.
 */
public abstract class BaseDialog extends BaseDialogFragment {

    protected abstract int getLayoutId();

    /** The dialog's inflated layout. */
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getWidth();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setupLayoutParams(lp);
            window.setAttributes(lp);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Last say over the window's layout parameters (gravity, size, animation).
     */
    protected void setupLayoutParams(WindowManager.LayoutParams lp) {
    }

    protected boolean canceledOnTouchOutside() {
        return false;
    }
}

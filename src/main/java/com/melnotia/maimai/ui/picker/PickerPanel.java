/*
 * Builds the frame the pickers share. The constructor builds the panel: a bar with cancel and
 * confirm, a divider line, and wheelRow, where addWheel gives each NumberPicker an equal share of
 * the width. Owners call the setters, then show(). show uses an overlay in the decor view when one
 * is set and dialog mode is off, and a Dialog otherwise; each is created on first use and reused.
 * Cancel, confirm, a tap on the overlay and a touch outside the dialog all close the panel, and
 * all but the touch outside go through dismiss, which removes whichever one is showing.
 */
package com.melnotia.maimai.ui.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * The frame shared by the pickers: a bar with cancel and confirm over a row of wheels. It shows
 * as a dialog (centred in dialog mode, else at the bottom), or, given a decor view, as a panel
 * at the bottom of that view over a dimmed background.
 */
class PickerPanel {

    interface OnConfirmListener {
        void onConfirm(View confirmView);
    }

    private final Context context;
    private final LinearLayout wheelRow;
    private final LinearLayout panel;
    private final TextView cancelView;
    private final TextView confirmView;
    private final View divider;
    private Dialog dialog;
    private FrameLayout overlay;
    private ViewGroup decorView;
    private boolean dialogMode;

    PickerPanel(Context context) {
        this.context = context;
        // Sizes are given in dp and multiplied by density: at density 2 the bar is 88 px high and
        // the wheel row padding is 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the panel are consumed and don't reach the overlay's dismiss
        // listener behind it.
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = createButton(context.getString(R.string.cancel), density);
        confirmView = createButton(context.getString(R.string.confirm), density);
        View space = new View(context);
        bar.addView(cancelView);
        // A zero-width spacer with weight 1 takes the free space and pushes confirm to the right
        // edge.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirmView);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        divider = new View(context);
        divider.setBackgroundColor(0xFFEEEEEE);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (density / 2))));

        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        wheelRow.setPadding(padding, padding, padding, padding);
        panel.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The button wraps its text width and fills the bar's height, with 16 dp of side padding.
     */
    private TextView createButton(String text, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(0xFF057DFF);
        int padding = (int) (16 * density);
        button.setPadding(padding, 0, padding, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        // Blocks focus to the picker's inner children, so the value can't be focused and typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1, so three wheels each take a third of the row.
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    void setOnConfirmListener(final OnConfirmListener listener) {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(v);
                }
            }
        });
    }

    void setCancelColor(int color) {
        cancelView.setTextColor(color);
    }

    void setSubmitColor(int color) {
        confirmView.setTextColor(color);
    }

    void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * A size of zero or less changes nothing. From API 29, setTextSize takes pixels, so sp is
     * converted first. Earlier versions resize only the picker's EditText children.
     */
    static void setWheelTextSize(NumberPicker wheel, int textSizeSp) {
        if (textSizeSp <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    wheel.getResources().getDisplayMetrics()));
        } else {
            for (int i = 0; i < wheel.getChildCount(); i++) {
                if (wheel.getChildAt(i) instanceof EditText) {
                    ((EditText) wheel.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                }
            }
        }
    }

    void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    void setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
    }

    void show() {
        // Overlay mode: a full-size layer over the decor view, with the panel pinned to its
        // bottom.
        if (decorView != null && !dialogMode) {
            // The overlay is built once, and the panel is added to it once, so the panel keeps
            // that parent across shows.
            if (overlay == null) {
                overlay = new FrameLayout(context);
                overlay.setBackgroundColor(0x66000000);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            // The parent check keeps a second show() while already showing from adding the overlay
            // twice.
            if (overlay.getParent() == null) {
                decorView.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return;
        }
        // The context is unwrapped to find its Activity; when that Activity is finishing, nothing
        // is shown.
        Activity activity = findActivity(context);
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(panel);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
        // The window is made transparent and full width. The gravity puts it in the centre in
        // dialog mode and at the bottom otherwise.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(dialogMode ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    void dismiss() {
        // Both checks run in either mode, and each guard makes a repeated call do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the wrapper chain to its base. It returns null when no Activity is found, such as
        // for an application context, and show() then goes on to show the dialog.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

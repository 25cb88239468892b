/*
 * Builds a bottom dialog entirely in code: a light grey column holding a white action row, then an
 * 8dp band, then a white cancel row. show returns the dialog it opened, or null when the activity
 * is null or finishing, so callers must check for null. The window background is made transparent,
 * and the window is stretched to full width and anchored at the bottom, so only the rows are seen.
 */
package com.melnotia.maimai.ui.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * A sheet at the bottom of the screen with one action and a cancel button. Picking the action
 * closes the sheet and calls the listener; cancel, back or a touch outside only close it.
 */
public class ActionSheet {

    /**
     * Called once the action row is tapped, after the dialog has been asked to dismiss.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    private ActionSheet() {
    }

    public static Dialog show(Activity activity, String action, final ConfirmListener listener) {
        // Skips building a dialog for an activity that is gone or going away, since the dialog
        // would have no live window to attach to.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);

        TextView actionView = createItem(activity, action, density);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that opens another dialog or
                // finishes the activity does so with this sheet already closing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        root.addView(actionView);

        TextView cancelView = createItem(activity, activity.getString(R.string.cancel), density);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // These params replace the ones createItem set: the same full width and 52dp height, plus
        // an 8dp top margin so the grey root shows as a band between the rows. For example,
        // density 3.0 gives a 24 px gap.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density));
        cancelParams.topMargin = (int) (8 * density);
        root.addView(cancelView, cancelParams);

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        // getWindow may return null, so the window styling is applied only when a window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Makes one full-width, 52dp-tall white row with centred 16sp dark text. The action row keeps
     * these layout params, while the cancel row's params are replaced when it is added.
     */
    private static TextView createItem(Activity activity, String text, float density) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(0xFF222222);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setBackgroundColor(Color.WHITE);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density)));
        return item;
    }
}

/*
 * Popup with a single report view for an ActivityItem; tapping it opens ReportActivity with
 * argument 4, the uid of the item's user and its activityId. It takes focus and closes on outside
 * touches, and showAnchoredAt drops it below an anchor view, aligned to the anchor's end edge.
 */
package com.melnotia.maimai.module.tablive;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.oversea.ui.ReportActivity;

public class ReportPopupWindow extends PopupWindow {

    public ReportPopupWindow(final Context context, final ActivityItem item) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.live_report_pop, null);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.Companion.start(v.getContext(), 4, item.user.uid, item.activityId);
            }
        });
        setContentView(popView);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, is what lets outside touches close the
        // popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showAnchoredAt(View anchor) {
        PopupWindowCompat.showAsDropDown(this, anchor, 0, 0, Gravity.END);
    }
}

/*
 * Walks the list one popup at a time through dismiss listeners. showAt builds a dialog for the
 * item at index. Dismissing that dialog, by a tap on it, a tap outside or back, calls showAt again
 * with the next index, so at most one popup dialog from the chain is up at once. Past the end of
 * the list, or with a null list, the holder is posted. If the activity is null or finishing, the
 * chain stops without posting.
 */
package com.melnotia.maimai.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.PopupItemsHolder;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.model.act.PopupActItem;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import java.util.List;

/**
 * Shows the launch activity popups one after another: each is its picture; a tap opens its page,
 * a tap outside or back closes it. When the last one is closed, PopupItemsHolder is posted so the
 * launch chain goes on (the daily sign-in).
 */
public class PopupActDialogHelper {

    public static void show(BaseActivity activity, List<PopupActItem> items) {
        showAt(activity, items, 0);
    }

    private static void showAt(final BaseActivity activity, final List<PopupActItem> items, final int index) {
        // An empty list reaches this branch at index 0, so the holder is posted at once without
        // any dialog.
        if (items == null || index >= items.size()) {
            EventMessages.post(new PopupItemsHolder(items));
            return;
        }
        // This runs after the end test, so a chain whose activity finishes part-way returns here
        // and never posts the holder.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final PopupActItem item = items.get(index);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        // The view is 300 dp wide and at least 300 dp tall before the picture arrives, and
        // adjustViewBounds lets the wrapped height follow the picture's ratio.
        int size = ResourceUtils.dp2px(activity, 300f);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setMinimumHeight(size);
        if (item != null) {
            ImageLoader2.load(activity, imageView, item.imageUrl);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && !TextUtils.isEmpty(item.linkUrl)) {
                    ActivityLauncher.openWebView(activity, "", item.linkUrl, null);
                }
                // Dismissing fires the dismiss listener, which moves on to the next popup whether
                // or not a link was opened.
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showAt(activity, items, index + 1);
            }
        });
        dialog.show();
    }
}

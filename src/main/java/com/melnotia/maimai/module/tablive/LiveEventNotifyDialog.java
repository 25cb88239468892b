/*
 * Hosts a room notice for an ActivityItem passed in the launching intent. start builds that
 * intent; onCreate or onNewIntent reads the item, and showNoticeDialog replaces any visible
 * LiveNoticeDialog with a new one whose title is built from the item's roomId. When the notice's
 * confirm button reports back, onResult asks EnterRoomHelper to confirm entering that room,
 * dismisses the notice and finishes. Closing the current notice any other way also finishes, so
 * the activity lasts only while a notice is up.
 */
package com.melnotia.maimai.module.tablive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.utils.ResultCallback;
import com.melnotia.maimai.res.util.ResourceUtils;

public class LiveEventNotifyDialog extends AppCompatActivity implements ResultCallback<Integer, LiveNoticeDialog> {

    /**
     * The notice currently shown. showNoticeDialog nulls it before dismissing the old one, and the
     * dismiss listener compares against this field to decide whether to finish.
     */
    LiveNoticeDialog noticeDialog;
    /**
     * Item from the latest intent; onResult reads its roomId, so it has to be set whenever a
     * notice can report a result.
     */
    ActivityItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw behind a transparent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        item = (ActivityItem) getIntent().getSerializableExtra("item");
        // A restored instance is finished rather than shown again. So is a launch with no item,
        // since the title needs item.roomId.
        if (savedInstanceState != null || item == null) {
            finish();
        } else {
            showNoticeDialog();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered here replaces the item, so the next notice is for the new room.
        item = (ActivityItem) intent.getSerializableExtra("item");
        if (item == null) {
            finish();
        }
        showNoticeDialog();
    }

    private void showNoticeDialog() {
        // Anything thrown while swapping or showing the notice is caught and dropped.
        try {
            // Clearing the field before dismissing makes the old dialog's listener see a mismatch,
            // so replacing a notice does not finish the activity.
            if (noticeDialog != null) {
                LiveNoticeDialog previous = noticeDialog;
                noticeDialog = null;
                previous.dismissAllowingStateLoss();
            }
            // roomId is turned into a string and passed as the format argument of applied_party,
            // for example roomId 123 gives "123".
            noticeDialog = LiveNoticeDialog.newInstance(ResourceUtils.getFormattedString(R.string.applied_party, item.roomId + ""));
            noticeDialog.showAllowingStateLoss(getSupportFragmentManager(), "LiveNoticeDialog");
            final LiveNoticeDialog shown = noticeDialog;
            // Any way the current notice closes (cancel, outside touch, back) ends this host activity.
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only the notice still held in noticeDialog finishes the activity; a replaced
                    // one was detached from the field first.
                    if (noticeDialog == shown) {
                        finish();
                    }
                }
            });
        } catch (Throwable t) {

        }
    }

    public static void start(Context context, ActivityItem item) {
        Intent intent = new Intent(context, LiveEventNotifyDialog.class);
        intent.putExtra("item", item);
        // NEW_TASK is needed when start is called with a context that is not an activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onResult(Integer status, LiveNoticeDialog from) {
        // status is not read, so any result from the notice counts as confirm and enters the room
        // from item.roomId before the notice is dismissed and the activity closes.
        EnterRoomHelper.confirmEnterRoom(this,item.roomId);
        if (from != null) {
            from.dismissAllowingStateLoss();
        }
        finish();
    }
}

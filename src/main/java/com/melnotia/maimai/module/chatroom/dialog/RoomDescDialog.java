/*
 * Shows the current room's description in a cancelable centred dialog with a close button. The
 * text is read from RoomPermissions once, when the view is created; empty or whitespace-only text
 * is replaced by a "no description" string.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

public class RoomDescDialog extends BaseCircleDialog {
    private TextView titleView;
    private TextView noticeView;

    public RoomDescDialog() {
    }

    public static RoomDescDialog newInstance() {
        RoomDescDialog dialog = new RoomDescDialog();
        dialog.setCanceledBack(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setGravity(17);
        dialog.setBackgroundColor(0);
        dialog.setWidth(0.77066666F);
        return dialog;
    }

    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_room_desc, parent, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_chatroom_note_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RoomDescDialog.this.dismissAllowingStateLoss();
            }
        });
        noticeView = (TextView) view.findViewById(R.id.tx_notice);
        // Read only here, so a description change while the dialog is open is not shown until it
        // is reopened.
        String desc = RoomPermissions.getRoomDesc();

        // Both empty and whitespace-only descriptions, such as "   ", fall back to the no_desc
        // string.
        if (StringUtils.isEmpty((CharSequence) desc)||StringUtils.isBlank(desc)) {
            noticeView.setText(getString(R.string.no_desc));
        } else {
            noticeView.setText(desc);
        }
    }
}

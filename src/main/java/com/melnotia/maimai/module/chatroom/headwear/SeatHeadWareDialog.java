/*
 * Builds a small vertical card in code, an image above a name, for the head wear of the
 * RoomSeatUserInfo given to newInstance, and closes on a tap anywhere on the card. The user info
 * is held in a field, not in the fragment arguments, and is read once while the view is created.
 */
package com.melnotia.maimai.module.chatroom.headwear;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.jce.EquipInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * Shows the head wear (EquipInfo head) a seat's user wears: its picture and name. A tap closes it.
 */
public class SeatHeadWareDialog extends BaseDialogFragment {
    private RoomSeatUserInfo seatUserInfo;

    public static SeatHeadWareDialog newInstance(RoomSeatUserInfo seatUserInfo) {
        SeatHeadWareDialog dialog = new SeatHeadWareDialog();
        dialog.seatUserInfo = seatUserInfo;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(0xFF2F2B44);
        // 16dp in pixels, also the unit of the image size: at density 2.0 pad is 32px and the
        // image 192px square (96dp).
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(inflater.getContext());
        image.setId(R.id.head_ware_image);
        root.addView(image, new LinearLayout.LayoutParams(pad * 6, pad * 6));
        TextView name = new TextView(inflater.getContext());
        name.setId(R.id.head_ware_name);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, pad / 2, 0, 0);
        root.addView(name);

        // A null seat info, user or head, or a head id of 0 or less, falls back to the
        // head_ware_none text with no image loaded.
        RoomUserInfo user = seatUserInfo == null ? null : seatUserInfo.getInfo();
        EquipInfo head = user == null ? null : user.head;
        if (head != null && head.id > 0) {
            // hUrl is preferred; gUrl is used only when hUrl is null or empty.
            ImageLoader2.load(inflater.getContext(), image, TextUtils.isEmpty(head.hUrl) ? head.gUrl : head.hUrl);
            name.setText(head.name);
        } else {
            name.setText(R.string.head_ware_none);
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State loss is allowed so the tap still closes the dialog after the host has
                // saved its state.
                dismissAllowingStateLoss();
            }
        });
        return root;
    }
}

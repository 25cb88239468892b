/*
 * Lists room type labels as plain text views and tracks one chosen label. The types are copied
 * from AppState.roomTypeList once, in the constructor. A tap on a row, or a call to
 * setSelectedType, changes the selection and redraws every row so that only the chosen one is
 * coloured; a tap also tells the listener.
 */
package com.melnotia.maimai.module.chatroom.roomLable;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The room type labels (AppState.roomTypeList, fetched at start) to pick from when a sub-room is
 * created; the chosen one is marked and handed to the listener.
 */
public class RoomLabelAdapter extends BaseAdapter {

    public interface OnLabelSelectedListener {
        void onLabelSelected(RoomTypeInfo type);
    }

    private final OnLabelSelectedListener listener;
    private final List<RoomTypeInfo> types = new ArrayList<>();
    private RoomTypeInfo selectedType;

    public RoomLabelAdapter(OnLabelSelectedListener listener) {
        this.listener = listener;
        // Copied once: if the shared list is null or changes later, this adapter keeps what it had
        // at construction.
        List<RoomTypeInfo> list = AppState.roomTypeList.get();
        if (list != null) {
            types.addAll(list);
        }
    }

    public void setSelectedType(RoomTypeInfo selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public RoomTypeInfo getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the type id, not the position.
        return types.get(position).typeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // This is 10 dp in pixels; at density 3.0 it gives 30 px on each side.
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        final RoomTypeInfo type = getItem(position);
        view.setText(type.name);
        // Matched by typeId, so a RoomTypeInfo from elsewhere with the same id counts as chosen.
        boolean selected = selectedType != null && selectedType.typeId == type.typeId;
        view.setTextColor(selected ? Color.parseColor("#953FFF") : Color.parseColor("#333333"));
        // Set again on every bind, because a reused view would otherwise keep the listener of the
        // type it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = type;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onLabelSelected(type);
                }
            }
        });
        return view;
    }
}

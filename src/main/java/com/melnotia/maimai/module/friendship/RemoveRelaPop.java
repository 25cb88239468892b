package com.melnotia.maimai.module.friendship;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dallevex.keke.R;
import com.melnotia.maimai.utils.Callback;

/**
 * The couple page's more-menu, shown under its anchor. Its one item (position 0, break up) is
 * reported to the callback with the item's view; the popup stays until the host dismisses it.
 */
public class RemoveRelaPop extends PopupWindow {

    public RemoveRelaPop(Context context, final Callback<Integer, View> callback) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_remove_rela, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().findViewById(R.id.remove_rela_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCallback(0, v);
            }
        });
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}

/*
 * Shows a drop-down list of gift quantities taken from the NumList entries. It reports the tapped
 * row to a GiftNumListener and then closes itself. The constructor wires the list, its adapter and
 * the click handler. show() refreshes the adapter and resizes the window before anchoring it,
 * because the height depends on how many entries the list holds.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.module.gifs.GiftNumListener;
import com.melnotia.maimai.net.model.NumList;

import java.util.List;

public class GiftNumPopup extends PopupWindow {
    private View contentView;
    private NumAdapter adapter;
    private ListView listView;

    public GiftNumPopup(Context context, List<NumList> numbers, GiftNumListener listener) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.send_gift_num_list,null);
        listView = (ListView) contentView.findViewById(R.id.gift_num_list);
        adapter = new NumAdapter(context,numbers);
        listView.setAdapter(adapter);
        // The caller's listener receives the click first, and the popup closes right after it
        // returns.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent,view,position,id);
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ResourceUtils.dp2px(context,50));
        // Height is 32 dp per entry plus 12 dp, each converted to pixels; for example, five
        // entries give 5×32+12 = 172 dp.
        setHeight(SizeUtils.dp2px(32)*numbers.size()+SizeUtils.dp2px(12));
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background, together with focusable and outside-touchable, lets a touch
        // outside the window dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing while the popup is already showing. The adapter keeps the same list object the
     * constructor received, so entries the caller has added or removed since then are counted when
     * the height is recomputed here.
     */
    public void show(View v) {
        if (!isShowing()) {
            refresh();
            setHeight(SizeUtils.dp2px(32)*adapter.numbers.size()+SizeUtils.dp2px(12));
            // Drops the window down from v, aligned by Gravity.TOP|START, with zero x and y
            // offset.
            PopupWindowCompat.showAsDropDown(this, v, 0, 0, Gravity.TOP|Gravity.START);
        }
    }

    private class NumAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<NumList> numbers;

        public NumAdapter(Context context, List<NumList> numbers) {
            this.numbers = numbers;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return numbers.size();
        }

        @Override
        public Object getItem(int position) {
            return numbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they do not stay fixed when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gift_num_item,parent,false);
            }
            TextView num = (TextView) convertView.findViewById(R.id.gift_num_num);

            NumList send = numbers.get(position);
            // A null entry is replaced by a default NumList, so the row shows that object's
            // default number instead of throwing.
            if (send == null) {
                send = new NumList();
            }
            send.getNumName();
            int count=send.getNumber();
            // The quantity is shown as plain decimal text.
            num.setText(count+"");
            return convertView;
        }
    }
}

/*
 * Backs a list of the user's owned gifts to pick from, building one row per UserGift and reusing
 * row views through a tag-held view holder. Each row shows the gift image, the name with an owned
 * count, and either a price with its icon or an activity label. The row whose gift id equals
 * selectedGiftId gets a highlighted background. The Context is held weakly and is read only when a
 * new row view has to be inflated.
 */
package com.melnotia.maimai.pk;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.maimai.R;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.CountFormatter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 赠送礼物选择列表
 */
public class GiftPickAdapter extends BaseAdapter {

    /**
     * Only read in getView to inflate new rows; it must still be alive at that point.
     */
    private WeakReference<Context> contextRef;
    private List<UserGift> gifts;
    /**
     * -1 means no gift is selected, so no row is highlighted.
     */
    private int selectedGiftId = -1;

    public GiftPickAdapter(Context context, List<UserGift> items) {
        this.contextRef = new WeakReference<Context>(context);
        this.gifts = items;
    }

    /**
     * Only stores the id; the highlight shows once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedGiftId(int giftId) {
        this.selectedGiftId = giftId;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public UserGift getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GiftItemViewHolder oldViewHolder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are looked up once and stored in the tag; a recycled row reads them back from the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(contextRef.get());
            convertView = inflater.inflate(R.layout.dialog_pick_gift_item, null);

            oldViewHolder = new GiftItemViewHolder();
            oldViewHolder.giftImage = (ImageView) convertView.findViewById(R.id.gift_img);
            oldViewHolder.nameText = (TextView) convertView.findViewById(R.id.gift_name_tv);
            oldViewHolder.moneyText = (TextView) convertView.findViewById(R.id.gift_money_tv);
            oldViewHolder.moneyIcon = (ImageView) convertView.findViewById(R.id.gift_money_icon);
            convertView.setTag(oldViewHolder);
        } else {
            oldViewHolder = (GiftItemViewHolder) convertView.getTag();
        }

        UserGift model = getItem(position);
        int money = model.getGift().getMoney();
        String name = model.getGift().getGiftName();
        int gid = model.getGift().getGid();
        model.getGift().getType();
        int giftNum = model.getNum();

        try {
            // The count is appended only when positive. For name "Rose" and giftNum 3 the text is
            // "Rose x" plus CountFormatter.format(3), and the color span starts at index 4
            // (name.length()), so it covers " x" and the count but not the name.
            if (giftNum > 0) {
                SpannableStringBuilder style = new SpannableStringBuilder(name + " x" + CountFormatter.format(giftNum));
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8725")), name.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                oldViewHolder.nameText.setText(style);
            }
            else {
                oldViewHolder.nameText.setText(name);
            }
            ImageLoader2.loadWithPlaceholder(convertView.getContext(),oldViewHolder.giftImage , model.getGift().getgUrl(), R.drawable.ic_gift_default);

            // A money value of 0 shows the activity string in its own color and hides the money
            // icon; any other value shows the formatted amount and the icon. Both branches set
            // text, color and visibility, so a recycled row keeps nothing from its earlier gift.
            if (money == 0) {
                oldViewHolder.moneyText.setText(ResourceUtils.getString(R.string.activity));
                oldViewHolder.moneyText.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
                oldViewHolder.moneyIcon.setVisibility(View.GONE);
            } else {
                oldViewHolder.moneyText.setText(CountFormatter.format(money));
                oldViewHolder.moneyText.setTextColor(ResourceUtils.getColor(R.color.white_transparent_40));
                oldViewHolder.moneyIcon.setVisibility(View.VISIBLE);
            }


            // Any call that throws a NullPointerException in this block stops the rest of the
            // binding, and the row is returned as bound so far.
            if (selectedGiftId == -1 || gid != selectedGiftId) {
                convertView.setBackgroundResource(R.color.transparent);
            }
            else {
                convertView.setBackgroundResource(R.drawable.bg_item_gift_layout_select);
            }
        } catch (NullPointerException e) {
        }
        return convertView;
    }

    class GiftItemViewHolder {

        public ImageView giftImage;
        public TextView nameText;
        public TextView moneyText;
        public ImageView moneyIcon;
    }

}

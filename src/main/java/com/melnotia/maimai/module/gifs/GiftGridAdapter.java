/*
 * Binds one gift cell of a grid page: a name with an optional coloured count, the image, the price
 * or an activity label, the selection background and a corner tag. Selection is a single gift id
 * that GiftListFragment pushes into every page adapter, so a cell is highlighted when its gid
 * matches. Because cells are recycled, each bind resets the tag, background, price colour and icon
 * before applying the current state.
 */
package com.melnotia.maimai.module.gifs;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.CountFormatter;

/**
 * 礼物适配器
 */

public class GiftGridAdapter extends PTBaseAdapter<UserGift, BaseViewHolder> {
	/**
	 * A value of -1 means nothing is selected; convert also checks for it so that no gift,
	 * whatever its gid, ever matches an empty selection.
	 */
	private int selectedGiftId = -1;

	public GiftGridAdapter() {
		super(R.layout.dialog_gift_item);
	}

	public void setSelectedGiftId(int gid) {
		selectedGiftId = gid;
	}

	public int getSelectedGiftId() {
		return selectedGiftId;
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, UserGift userGift) {
		// Looks the item up by the holder's adapter position rather than using the passed-in item,
		// and stops at once when the item or its gift is missing.
		UserGift userGift1 = getItem(baseViewHolder.getAdapterPosition());
		if (userGift1 == null || userGift1.getGift() == null) {
			return;
		}
		int money = userGift1.getGift().getMoney();
		String giftName = userGift1.getGift().getGiftName();
		int gid = userGift1.getGift().getGid();
		int type = userGift1.getGift().getType();
		int num = userGift1.getNum();

		ImageView giftImg = baseViewHolder.getView(R.id.gift_img);
		TextView giftNameTv = baseViewHolder.getView(R.id.gift_name_tv);
		TextView giftMoneyTv = baseViewHolder.getView(R.id.gift_money_tv);
		View giftMoneyIcon = baseViewHolder.getView(R.id.gift_money_icon);
		ImageView giftImgTag = baseViewHolder.getView(R.id.gift_img_tag);
		try {
			if (num > 0) {
				giftName = CountFormatter.ellipsize(giftName, 9);
				String str = giftName + " x" + CountFormatter.format(num);
				// lastIndexOf finds the appended " x" marker even when the name itself contains an
				// x, so the span colours only the marker and count, from idx to the end of the
				// text.
				int idx = str.lastIndexOf("x");
				SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
				if (idx >= 0) {
					ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ResourceUtils.getColor(R.color.app_fg_status));
					stringBuilder.setSpan(foregroundSpan, idx, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				giftNameTv.setText(stringBuilder);
			} else {
				giftNameTv.setText(giftName);
			}
			// Hidden first because holders are reused; without this reset a tag from a previously
			// bound week-star or lucky gift would stay on this cell.
			giftImgTag.setVisibility(View.GONE);
			RelativeLayout.LayoutParams giftImgTagLp = (RelativeLayout.LayoutParams) giftImgTag.getLayoutParams();
			// Type 2 always shows the week-star tag with a 15dp end margin, whether or not the
			// cell is selected.
			if (type == 2) {
				//周星
				giftImgTag.setVisibility(View.VISIBLE);
				giftImgTag.setImageResource(R.drawable.ic_week_star);
				giftImgTagLp.setMarginEnd(ResourceUtils.dp2px(mContext, 15));
			}
			ImageLoader2.loadWithPlaceholder(mContext, giftImg, userGift1.getGift().getgUrl(), R.drawable.ic_gift_default);
			// A price of 0 is shown as the activity label in an accent colour with the coin icon
			// hidden; any other price restores the dim colour and the icon, which also undoes a
			// recycled activity cell.
			if (money == 0) {
				//活动礼物
				giftMoneyTv.setText(ResourceUtils.getString(R.string.activity));
				giftMoneyTv.setTextColor(ResourceUtils.getColor(R.color.color_f5a623));
				giftMoneyIcon.setVisibility(View.GONE);
			} else {
				giftMoneyTv.setText(CountFormatter.format(money));
				giftMoneyTv.setTextColor(ResourceUtils.getColor(R.color.white_transparent_40));
				giftMoneyIcon.setVisibility(View.VISIBLE);
			}
			if (selectedGiftId != -1 && gid == selectedGiftId) {
				baseViewHolder.itemView.setBackgroundResource(R.drawable.bg_item_gift_layout_select);
				// The lucky-gift question tag appears only on the selected cell and sits 2dp from
				// the edge, so moving the selection away hides it again on the next bind.
				if (type == 3) {
					//幸运礼物
					giftImgTag.setVisibility(View.VISIBLE);
					giftImgTag.setImageResource(R.drawable.ic_gift_question);
					giftImgTagLp.setMarginEnd(ResourceUtils.dp2px(mContext, 2));
				}
			} else {
				baseViewHolder.itemView.setBackgroundResource(R.color.transparent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

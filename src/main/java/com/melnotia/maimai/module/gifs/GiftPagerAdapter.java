package com.melnotia.maimai.module.gifs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.res.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the gift panel, one GiftListFragment a tab: the gifts on show, the user's backpack
 * and the aristocracy gifts. The backpack comes from the server (setUserGifts); the other two from
 * the gift config. A pick on any page is reported with the page index and the gift's index on it.
 */
public class GiftPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_GIFTS = 0;
    private static final int PAGE_PACK = 1;
    private static final int PAGE_ARISTOCRACY = 2;

    private final int[] titleIds = {R.string.gift_all, R.string.gift_pack, R.string.aristocracy};
    private final GiftListFragment[] pages = new GiftListFragment[titleIds.length];
    private List<UserGift> userGifts = new ArrayList<>();
    private OnGiftSelectedListener giftSelectedListener;

    public GiftPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.setAdapter(this);
    }

    public void setOnGiftSelectedListener(OnGiftSelectedListener listener) {
        this.giftSelectedListener = listener;
    }

    /**
     * The backpack's gifts with their counts. A backpack page already on screen is rebuilt at once;
     * one made later starts with them.
     */
    public void setUserGifts(List<UserGift> gifts) {
        this.userGifts = gifts != null ? gifts : new ArrayList<UserGift>();
        GiftListFragment page = pages[PAGE_PACK];
        if (page != null) {
            if (page.getView() != null) {
                page.setGifts(this.userGifts);
            } else if (page.getArguments() != null) {
                page.getArguments().putParcelableArrayList(GiftListFragment.GIFT_LIST_KEY,
                        new ArrayList<>(this.userGifts));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        List<UserGift> gifts;
        switch (position) {
            case PAGE_PACK:
                gifts = userGifts;
                break;
            case PAGE_ARISTOCRACY:
                gifts = GiftUtil.getAristocracyGifts();
                break;
            case PAGE_GIFTS:
            default:
                gifts = GiftUtil.getShowGifts();
                break;
        }
        GiftListFragment fragment = GiftListFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt(GiftListFragment.TITLE_ID_KEY, titleIds[position]);
        args.putParcelableArrayList(GiftListFragment.GIFT_LIST_KEY, new ArrayList<>(gifts));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the page (a new one or the one the fragment manager restored) and listens to its picks.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GiftListFragment fragment = (GiftListFragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        fragment.setOnGiftClickListener(new GiftListFragment.OnGiftClickListener() {
            @Override
            public void onGiftClick(UserGift gift, int pos) {
                selectOnAllPages(gift);
                if (giftSelectedListener != null) {
                    giftSelectedListener.onGiftSelected(gift, position, pos);
                }
            }
        });
        return fragment;
    }

    /**
     * One gift is picked at a time, so the other pages show the same pick.
     */
    private void selectOnAllPages(UserGift gift) {
        if (gift == null || gift.getGift() == null) {
            return;
        }
        for (GiftListFragment page : pages) {
            if (page != null) {
                page.selectGift(gift.getGift().getGid());
            }
        }
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ResourceUtils.getString(titleIds[position]);
    }

    public interface OnGiftSelectedListener {

        /**
         * @param index the page the gift was picked on
         * @param item  the gift's index in that page's list
         */
        void onGiftSelected(UserGift gift, int index, int item);
    }
}

/*
 * Shows one tab of the gift panel as swipeable pages, each page a grid of at most rows × columns
 * (8) gifts with its own GiftGridAdapter, plus a dot indicator bound to the pager. The tab's title
 * resource id and initial list come from arguments in onCreate, the pages are built in
 * onActivityCreated, and setGifts rebuilds them later. A tap selects the gift on every page
 * adapter and reports it to the listener with its overall index, while a tap on an
 * already-selected lucky gift opens its description instead. The tip and aristocracy panels are
 * refreshed on resume and on every new list.
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.dallevex.keke.chatui.adapter.ViewPageAdapter;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.module.gifs.detail.GiftDescriptionDialog;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.common.util.ClickUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.utils.AristocracyUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class GiftListFragment extends Fragment {
	/**
	 * Argument keys read in onCreate: an int string resource id that picks the tab's behaviour,
	 * and a parcelable list of UserGift.
	 */
	public static final String TITLE_ID_KEY = "KEY_GIFT_TITLE_ID";
	public static final String GIFT_LIST_KEY = "KEY_GIST_LIST_DATA";
	private View rootView;
	private TextView tipView;
	private int titleId;
	private ViewPager viewPager;
	private ViewPageAdapter pagerAdapter;
	private MagicIndicator magicIndicator;
	private List<UserGift> gifts = new ArrayList<>();
	private final int rows = 2;
	private final int columns = 4;
	/**
	 * One adapter per built page, kept in page order; it is cleared on each rebuild, indexed by
	 * page position in onPageSelected, and walked by selectGift.
	 */
	private List<GiftGridAdapter> gridAdapters = new ArrayList<>();
	private OnGiftClickListener clickListener;

	/**
	 * Returns null when the fragment has no context, and buildPages then leaves that page out.
	 */
	private RecyclerView createGridView(List<UserGift> gifts) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		RecyclerView gridView = new RecyclerView(context);
		gridView.setLayoutManager(new GridLayoutManager(context, columns));
		gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			                           @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				int childAdapterPosition = parent.getChildAdapterPosition(view);
				// Row index is position / 4, matching the four columns; only the first row gets a
				// 10dp bottom gap, so positions 0–3 are spaced and position 5 (row 1) is not.
				int rowIndex = childAdapterPosition / 4;
				if (rowIndex == 0) {
					outRect.bottom = ResourceUtils.dp2px(getContext(), 10);
				}
			}
		});
		GiftGridAdapter gridAdapter = new GiftGridAdapter();
		gridAdapter.bindToRecyclerView(gridView);
		gridAdapter.setNewData(gifts);
		gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				UserGift gift = (UserGift) adapter.getItem(position);
				if (null != gift && null != gift.getGift()) {
					Gift realGift = gift.getGift();
					// A second tap on the already-selected lucky gift (type 3) opens its
					// description and returns; the selection is read from the first adapter
					// because selectGift gives every adapter the same id. A tap within 500ms of
					// the last one skips this check and just reselects.
					if (!ClickUtils.isFastClick(view, 500) && realGift.getType() == 3 && gridAdapters != null
							&& gridAdapters.size() > 0) {
						int gid = gridAdapters.get(0).getSelectedGiftId();
						if (gid == realGift.getGid() && getFragmentManager() != null) {
							GiftDescriptionDialog.Companion.show(getFragmentManager(), realGift.getGid());
							return;
						}
					}
					selectGift(realGift.getGid());
					if (clickListener != null) {
						// Reported index is current page × 8 + position on the page, so the fourth
						// cell (position 3) on the second page (item 1) gives 1 × 8 + 3 = 11.
						clickListener.onGiftClick(gift, viewPager.getCurrentItem() * rows * columns + position);
					}
				}
			}
		});
		gridAdapters.add(gridAdapter);
		return gridView;
	}

	private void initView() {
		tipView = (TextView) rootView.findViewById(R.id.fragment_gift_center_tip);
		viewPager = (ViewPager) rootView.findViewById(R.id.fragment_vp_gift);
		magicIndicator = (MagicIndicator) rootView.findViewById(R.id.mic_gift_fragment);
	}

	/**
	 * Cuts gifts into chunks of 8 in list order, one grid per chunk, plus a final partial grid; 19
	 * gifts give pages of 8, 8 and 3. An empty list gives no pages, and the indicator then has
	 * zero dots.
	 */
	private void buildPages() {
		gridAdapters.clear();
		List<View> allPages = new ArrayList<>();
		List<UserGift> pageGifts = new ArrayList<>();
		for (UserGift gift : gifts) {
			pageGifts.add(gift);
			if (pageGifts.size() == rows * columns) {
				RecyclerView gridView = createGridView(pageGifts);
				if (gridView == null) {
					continue;
				}
				allPages.add(gridView);
				pageGifts = new ArrayList<>();
			}
		}
		if (pageGifts.size() > 0) {
			RecyclerView gridView = createGridView(pageGifts);
			if (gridView != null) {
				allPages.add(gridView);
			}
		}
		// Checked after the grids are built because the indicator below needs a context for its
		// sizes.
		if (getContext() == null) {
			return;
		}
		pagerAdapter = new ViewPageAdapter(allPages);
		viewPager.setAdapter(pagerAdapter);
		//提示器
		CustomIndicator indicator = new CustomIndicator(getContext());
		// One dot per page, read from the adapter that was just installed on the pager.
		indicator.itemCount = pagerAdapter.getCount();
		indicator.itemSpacing = ResourceUtils.dp2px(getContext(), 15);
		indicator.normalColor = Color.parseColor("#c2c2c2");
		indicator.selectedColor = ResourceUtils.getColor(R.color.app_fg_status);
		indicator.itemWidth = ResourceUtils.dp2px(getContext(), 6);
		indicator.height = ResourceUtils.dp2px(getContext(), 6);
		indicator.radius = ResourceUtils.dp2px(getContext(), 3);
		indicator.notifyDataSetChanged();

		magicIndicator.setNavigator(indicator);
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	public static GiftListFragment newInstance() {
		GiftListFragment fragment = new GiftListFragment();
		return fragment;
	}

	/**
	 * Both the tip and the activation panel are hidden first, then titleId decides which, if any,
	 * becomes visible. The pack tab shows the empty-pack tip when it has no gifts, and the
	 * aristocracy tab shows the activation panel to users who are not aristocrats.
	 */
	private void updateAristocracyView() {
		if (rootView == null) {
			return;
		}
		View aristocracyActiveLL = rootView.findViewById(R.id.ll_gift_aristocracy_active);
		aristocracyActiveLL.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		switch (titleId){
			case R.string.gift_all:{

			}
			break;
			case R.string.gift_pack:{
				if(gifts == null || gifts.size() <= 0){
					tipView.setVisibility(View.VISIBLE);
					tipView.setText(ResourceUtils.getString(R.string.room_gifts_will_be_placed_here));
				}
			}
			break;
			case R.string.aristocracy:{
				if (!AristocracyUtils.isAristocrat(AppState.userInfo.get().aristocracyLevel)) {
					//非贵族
					aristocracyActiveLL.setVisibility(View.VISIBLE);
					// Giving the panel a listener makes it consume taps, so a tap on its
					// background does nothing rather than passing to the views below.
					aristocracyActiveLL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					//激活贵族
					rootView.findViewById(R.id.btn_gift_aristocracy_active).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the aristocracy page in the in-app web view, titled with the
							// aristocracy string.
							ActivityLauncher.openWebView(getActivity(),
									getString(R.string.aristocracy), AristocracyUtils.getAristocracyUrl(3), null);
						}
					});
				}
			}
			break;
		}

	}

	/**
	 * The tip is refreshed before the pages are rebuilt, so both reflect the new list.
	 */
	public void setGifts(List<UserGift> gifts) {
		this.gifts = gifts;
		updateAristocracyView();
		buildPages();
	}

	public void clearClickListener() {
		this.clickListener = null;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		buildPages();
		// On each page change, the newly shown page's adapter is redrawn; the catch covers a
		// position that has no adapter, such as when a page was skipped for lack of a context.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int selectedPosition = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectedPosition = position;
				try {
					gridAdapters.get(position).notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			titleId = bundle.getInt(TITLE_ID_KEY);
			List<UserGift> giftList = bundle.getParcelableArrayList(GIFT_LIST_KEY);
			// A missing or empty list keeps the initial empty list, so this field is never left
			// null here.
			if (giftList != null && giftList.size() > 0) {
				gifts = giftList;
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept and returned again when the view is recreated, so the views
		// found in initView stay valid across recreations.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_gift, container, false);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAristocracyView();
	}

	public void setOnGiftClickListener(OnGiftClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * The same id goes to every page adapter and each is redrawn, so selecting on one page clears
	 * the highlight on the others.
	 */
	public void selectGift(int giftId) {
		if (gridAdapters != null) {
			for (GiftGridAdapter gridAdapter : gridAdapters) {
				gridAdapter.setSelectedGiftId(giftId);
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * pos is the gift's overall index across pages, as computed in the click handler.
	 */
	public interface OnGiftClickListener {
		void onGiftClick(UserGift gift, int pos);
	}
}

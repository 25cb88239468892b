/*
 * Shows a full-screen dialog where the user picks one gift and starts a PK with it. onCreateView
 * runs a fixed order: the gift list is loaded, the window is sized, the views are inflated, and
 * then setupViews splits the gifts into four-column grid pages inside a ViewPager with a dot
 * indicator. Tapping a cell stores selectedGift and pushes its gid to every grid adapter. The
 * start button sends that gid and the selectPkOnlyRoom toggle to PKRequests. On success the dialog
 * dismisses itself and forwards the game info; on failure it reacts to the error code.
 */
package com.melnotia.maimai.pk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.adapter.ViewPageAdapter;
import com.mylhyl.circledialog.params.TextParams;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.holder.GameInfoWrapper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.pk.net.PKRequests;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.widget.CustomGridView;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class PickGiftDialog extends BaseDialogFragment {
    private View rootView;
    private MagicIndicator indicator;
    private ViewPager giftPager;

    private ViewPageAdapter pagerAdapter;

    private View startButton;

    /**
     * Starts empty and is replaced by initData; setupViews reads it only after that call, so the
     * pages show the loaded list.
     */
    private List<UserGift> gifts = new ArrayList<>();

    /**
     * Holds one adapter per grid page, appended in page order, so a pager position can index the
     * adapter of its page.
     */
    private List<GiftPickAdapter> gridAdapters = new ArrayList<>();

    /**
     * Stays null until a grid cell is tapped; the start button refuses to send a request while it
     * or its gift is null.
     */
    private UserGift selectedGift;
    private TextView goldText;

    /**
     * Toggled by arrowView and sent as the second argument of startPkWithGift; it starts as false.
     */
    boolean selectPkOnlyRoom = false;
    private ImageView arrowView;

    /**
     * Builds one page: a four-column grid over up to eight gifts, so a full page shows two rows.
     * It returns null once the fragment has no context, and callers skip the page in that case.
     */
    private GridView createGridView(List<UserGift> gifts) {

        Context context = getContext();
        if (context == null) return null;
        GridView gridView = new CustomGridView(context);
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(ResourceUtils.dp2px(getContext(), 10.0f));
        GiftPickAdapter adapter = new GiftPickAdapter(context, gifts);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the clicked grid's own adapter, so position is local to
                // this page and not an index into the full gift list.
                UserGift userGift = ((GiftPickAdapter) parent.getAdapter()).getItem(position);
                Gift gift = userGift.getGift();
                // The gid goes to every page's adapter before the gift is stored, so the other
                // pages are told about the new selection as well.
                setSelectedGid(gift.getGid());
                PickGiftDialog.this.selectedGift = userGift;
            }
        });
        // The adapter is registered here, so page order and gridAdapters order are the same.
        gridAdapters.add(adapter);
        return gridView;
    }


    private void initData() {
        gifts = GiftUtil.getShowGifts();
    }


    /**
     * Makes the dialog window fill the screen with a transparent background and dimAmount 0, so
     * the layout draws its own backdrop and nothing behind it is darkened. It needs getDialog() to
     * return a dialog.
     */
    private void initWindow() {
        int animStyle = R.style.DialogShowStyle;

        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        FragmentActivity activity = getActivity();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        d.getMetrics(dm);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = animStyle;
        wlp.dimAmount = 0;
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    public static PickGiftDialog newInstance() {
        PickGiftDialog fragment = new PickGiftDialog();
        return fragment;
    }

    /**
     * Needs initViews to have run first, because every view field it touches is set there; it also
     * relies on initData for gifts.
     */
    private void setupViews() {
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and swaps the arrow image, so the image always matches
                // the value that will be sent.
                if (selectPkOnlyRoom) {
                    selectPkOnlyRoom = false;
                    arrowView.setImageResource(R.drawable.unselect_arrow);
                } else {
                    selectPkOnlyRoom = true;
                    arrowView.setImageResource(R.drawable.select_arrow);
                }
            }
        });
        List<View> views = new ArrayList<>();

        // Split the gifts into pages of 8, one grid per page
        List<UserGift> usergifts = new ArrayList<>();
        // With 19 gifts, pages fill at 8 and 16 and the loop leaves 3 behind, which the check
        // after it turns into a third page.
        for (UserGift usergift : gifts) {
            usergifts.add(usergift);
            if (usergifts.size() == 8) {
                GridView view = createGridView(usergifts);
                if (view == null) continue;
                views.add(view);
                usergifts = new ArrayList<>();
            }
        }
        if (usergifts.size() > 0) {
            GridView view = createGridView(usergifts);
            if (view != null) views.add(view);
        }

        // Shows the PK gold count from the current user info, turned into text by concatenating it
        // with an empty string.
        goldText.setText(AppState.userInfo.get().pkGameGolds + "");

        giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                try {
                    // Redraws the page that has just become visible; an out-of-range position only
                    // prints a stack trace.
                    gridAdapters.get(position).notifyDataSetChanged();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });


        // The pager is given its adapter before the indicator reads getCount, so itemCount matches
        // the number of pages, for example 3 for 19 gifts.
        pagerAdapter = new ViewPageAdapter(views);
        giftPager.setAdapter(pagerAdapter);


        CustomIndicator commonNavigator = new CustomIndicator(getContext());
        commonNavigator.itemCount = pagerAdapter.getCount();
        commonNavigator.itemSpacing = ResourceUtils.dp2px(getContext(), 15.0f);
        commonNavigator.normalColor = Color.parseColor("#c2c2c2");
        commonNavigator.selectedColor = ResourceUtils.getColor(R.color.app_fg_status);
        // A width and height of 6dp with a radius of 3dp make each indicator item a round dot.
        commonNavigator.itemWidth = ResourceUtils.dp2px(getContext(), 6);
        commonNavigator.height = ResourceUtils.dp2px(getContext(), 6);
        commonNavigator.radius = ResourceUtils.dp2px(getContext(), 3);
        commonNavigator.notifyDataSetChanged();


        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, giftPager);


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The do/while(false) lets break leave the handler after the toast without sending
                // any request.
                do {
                    if (selectedGift == null || selectedGift.getGift() == null) {
                        ToastUtils.showToast(R.string.pk_select_gift);
                        break;
                    }

                    PKRequests.startPkWithGift(selectedGift.getGift().getGid(), selectPkOnlyRoom)
                            .subscribe(new HttpObserver<HttpResponse<GameInfo>>() {

                                @Override
                                protected void onFailure(BaseException e) {
                                    Logger.error(e, "PKRequests.startPk");

                                    // Not enough golds: offer to recharge
                                    if (e.getmErrCode() == 11000) {

                                        DialogBuilder.create(getActivity())
                                                .setMessage(BaseApplication.getAppString(R.string.Insufficient_golds_recharge_now))
                                                .configText(new com.mylhyl.circledialog.callback.ConfigText() {
                                                    @Override
                                                    public void onConfig(TextParams params) {
                                                        params.textSize = ResourceUtils.getDimenPixels(R.dimen.dp15);
                                                        params.textColor = Color.parseColor("#212121");
                                                    }
                                                })
                                                .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                                                .setPositiveButton(ResourceUtils.getString(R.string.recharge), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        PkNavigator.goToRecharge(getActivity());
                                                    }
                                                })
                                                .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                                                .show();


                                    } else {
                                        // When showServerMsg returns true, the generic failure
                                        // toast is skipped.
                                        if (e.showServerMsg()) return;
                                        ToastUtils.showToast(R.string.failed);
                                    }

                                }


                                @Override
                                protected void onSuccess(HttpResponse<GameInfo> response) {
                                    // Success clears the choice, dismisses the dialog with
                                    // dismissAllowingStateLoss so that this does not throw after
                                    // state is saved, posts the square-close event, and passes the
                                    // returned GameInfo on in a GameInfoWrapper.
                                    selectedGift = null;
                                    dismissAllowingStateLoss();
                                    PkController.getInstance().postSquareCloseEvent();
                                    sendMessage(new GameInfoWrapper(response.data));

                                }
                            });
                }while (false);
            }
        });


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The body of onCreateView keeps its order: the data comes before the paging, and the
        // views come before setupViews.
        setStyle(R.style.PopMenuNoDim, 0);
        setCancelable(true);
        initData();
        initWindow();
        initViews(inflater, container);
        setupViews();
        return rootView;
    }


    /**
     * Sends the same gid to every page's adapter and redraws each one, so the selection highlight
     * stays the same across all pages.
     */
    public void setSelectedGid(int gid) {
        if (gridAdapters != null) {
            for (GiftPickAdapter adapter : this.gridAdapters) {
                adapter.setSelectedGiftId(gid);
                adapter.notifyDataSetChanged();
            }
        }
    }


    private void initViews(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.dialog_pick_gift, container, false);
        giftPager = (ViewPager) rootView.findViewById(R.id.gift_container);
        indicator = (MagicIndicator) rootView.findViewById(R.id.pickgift_mic);
        startButton = rootView.findViewById(R.id.start_a_pk);
        goldText = (TextView) rootView.findViewById(R.id.pk_gold);

        arrowView = (ImageView) rootView.findViewById(R.id.select_pk_only_room);
        // Clears any earlier choice each time the views are built, so the start button needs a
        // fresh tap.
        selectedGift = null;
    }

}

/*
 * Full-screen bottom dialog for choosing a gift, a quantity and one or more recipients in the
 * current room, then sending. newInstance stores the arguments and onCreate reads them back.
 * onCreateView inflates the root once and reuses it. onActivityCreated styles the window and then
 * calls initContent, which builds the pager, tabs, popups and click handlers. Each onStart
 * refreshes the wallet balance and gift counts over HTTP. selectedGiftId, giftNum and selectedUids
 * are shared across the callbacks, and the send button hands them to GiftSendManager.
 */
package com.melnotia.maimai.module.gifs;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.gifs.widget.GiftNumPopup;
import com.melnotia.maimai.module.gifs.widget.GiftUserPopup;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.NumList;
import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.net.model.WalletInfo;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.room.WeekRankSwitch;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.PTViewPager;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.GuideUtils;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class SendGiftDialog extends BaseDialogFragment {

    /**
     * Argument keys written by newInstance and read in onCreate; both sides must use the same
     * constants.
     */
    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_USER_INFO = "USER_INFO";
    private static final String KEY_FROM_BOTTOM = "FROM_BOTTOM";
    private static final String KEY_POSITION = "KEY_POSITION";

    private String title;
    private RoomUserInfo userInfo;
    /**
     * -1 means no gift is chosen, and the send button then only shows a toast. initContent resets
     * it and the pager's selection listener sets it.
     */
    private int selectedGiftId = -1;
    private View guideView;

    /**
     * Quantity to send, starting at 1. It is forced back to 1 when a type 3 gift is chosen, and
     * otherwise set from the numList entry picked in numPopup.
     */
    private int giftNum = 1;
    /**
     * This same list object is handed to numPopup, and the popup's click handler indexes it by
     * position. initContent refills it before the popup is built.
     */
    private List<NumList> numList = new ArrayList<>();

    private TextView nameView;
    private TextView posView;
    private ImageView avatarView;
    private View sendView;
    private View weekRankView;

    private boolean fromBottom;
    private int position = 0;

    /**
     * Snapshot from RoomPermissions taken in initContent; when fromBottom is set, its first entry
     * becomes the initial target.
     */
    private List<RoomSeatUserInfo> seatUsers = new ArrayList<>();

    /**
     * Recipient uids passed to sendGift. Each new choice clears the list before adding, so it only
     * ever holds the latest single or group target.
     */
    private ArrayList<Long> selectedUids = new ArrayList<>();

    private GiftUserPopup seatSelectPopup;

    /**
     * Set true only when the wallet response carries data; cleared again in onDestroyView.
     */
    private boolean walletLoaded = false;

    private TextView balanceView;

    private GiftNumPopup numPopup;
    private TextView numView;
    private View nameLayout;
    private View topLayout;
    private View contentRoot;
    /**
     * Inflated once and kept across view recreation; the findViewById override searches it.
     */
    private View rootView;
    /**
     * Needs the dialog's window, so it runs from onActivityCreated. Sets a transparent background,
     * no dimming, bottom gravity and a match-parent size in both directions, so the layout itself
     * decides where the panel sits.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        window.addFlags(0x04000000);
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.DialogShowStyle;
        lp.dimAmount = 0;
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so state travels in
     * the arguments set by newInstance.
     */
    public SendGiftDialog() {
    }

    @Override
    public boolean bindMessages() {
        return false;
    }

    /**
     * Fills the header from userInfo. The room owner gets the owner label; anyone else gets the
     * seat index plus one, so index 2 shows "3". The uid is appended, so the caller clears
     * selectedUids first.
     */
    private void bindUserInfo() {
        if (userInfo == null){
            return;
        }

        nameView.setText(userInfo.sNickName);
        ImageLoader2.loadWithPlaceholder(this.mActivity, this.avatarView, userInfo.sAvatar,
                R.drawable.ic_rank_default);
        if (RoomManagerUtils.isCurrentOwnerUid(userInfo.lUid)) {
            posView.setText(ResourceUtils.getString(R.string.room_owner));
        } else {
            String pos = "" + (RoomManagerUtils.getSeatIndexByUid(userInfo.lUid) + 1);
            posView.setText(ResourceUtils.getFormattedString(R.string.gift_user_pos, pos));
        }
        selectedUids.add(userInfo.lUid);
    }

    private void updateGuideVisibility() {
        // Defaults to true, so the guide shows until its click handler stores false.
        if (SpUtils.getBoolean(Utils.getApp(),"showGiftGuide",true)) {
            guideView.setVisibility(View.VISIBLE);
            AnalyticsTracker.getInstance().logEvent2("FirstClick_Masking");
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
        initContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: userInfo null, fromBottom false and position 0.
        if (getArguments() != null) {
            userInfo = (RoomUserInfo) getArguments().getSerializable(KEY_USER_INFO);
            title = getArguments().getString(KEY_TITLE);
            fromBottom = getArguments().getBoolean(KEY_FROM_BOTTOM);
            position = getArguments().getInt(KEY_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(R.style.PopMenuNoDim, 0);
        setCancelable(true);
        // Reuses the first inflated view. It is detached from any earlier parent because a view
        // attached to a parent cannot be added to another one.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_seat_gift,container,false);
        }
        if (rootView.getParent() instanceof ViewGroup){
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the balance as not loaded so the next view starts fresh.
        walletLoaded = false;
    }

    @Override
    public void onStart() {
        // Both requests run on every start, so the balance and counts refresh each time the dialog
        // becomes visible again.
        super.onStart();
        loadWallet();
        loadGiftCount();
    }

    private void loadGiftCount(){
        addObserver(MaiMaiAgent.getGiftCount().subscribeWith(new HttpObserver<HttpResponse<GiftCountList>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            protected void onSuccess(HttpResponse<GiftCountList> o) {
                // Counts are only applied when the response has data and the pager adapter exists.
                if (o.data != null && pagerAdapter != null){
                    pagerAdapter.setUserGifts(GiftUtil.buildUserGifts(o.data));
                }
            }
        }));
    }

    /**
     * Package-private so GiftTabAdapter and GiftTabClickListener can reach the pager and its
     * adapter.
     */
    PTViewPager viewPager;
    private MagicIndicator indicator;
    GiftPagerAdapter pagerAdapter;
    private void initPager(){
        indicator = findViewById(R.id.mic_seat_gift);
        viewPager = findViewById(R.id.fragment_vp_host_gift);
        viewPager.setCanScroll(false);
        pagerAdapter = new GiftPagerAdapter(getChildFragmentManager());
        pagerAdapter.setViewPager(viewPager);
        // Records the chosen gift's id. A type 3 gift forces the quantity to 1 and removes the
        // arrow, matching the numView click that refuses the popup for type 3. Other gifts get an
        // up arrow on the end side: left in RTL, right otherwise. Bounds come from the intrinsic
        // size because setCompoundDrawables draws using the bounds already set.
        pagerAdapter.setOnGiftSelectedListener(new GiftPagerAdapter.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(UserGift gift, int index, int item) {
                Gift g = gift.getGift();
                selectedGiftId = g.getGid();
                if (g.getType() == 3){
                    giftNum = 1;
                    // initPager runs before initContent looks up numView, so a selection made
                    // during setup finds numView still null.
                    if (numView !=  null){
                        showGiftNum(giftNum);
                        numView.setCompoundDrawables(null, null, null, null);
                    }
                }else if (numView !=  null){
                    Drawable dra = ResourceUtils.getDrawable(R.drawable.ic_arrow_up);
                    dra.setBounds( 0, 0,dra.getIntrinsicWidth(),dra.getIntrinsicHeight());
                    if (RtlUtils.isRtl()){
                        numView.setCompoundDrawables(dra, null, null, null);
                    }else {
                        numView.setCompoundDrawables(null, null, dra, null);
                    }
                }
            }
        });
        // The tab adapter reads pagerAdapter, so it must be attached after the adapter is created.
        // bind then keeps the tab strip in step with the pager.
        CommonNavigator navigator = new CommonNavigator(this.mActivity);
        navigator.setAdjustMode(false);
        navigator.setAdapter(new GiftTabAdapter(this));
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
        // An out-of-range position is ignored and the first page stays; for example, 5 with three
        // pages does nothing.
        if (position>=0 && position<pagerAdapter.getCount())
            viewPager.setCurrentItem(position);
    }

    /**
     * Resets the gift selection and refills the quantity list, but giftNum keeps its value.
     * initPager runs before the view lookups that follow it.
     */
    private synchronized void initContent(){
        selectedGiftId = -1;
        numList.clear();
        if (GiftUtil.config != null && GiftUtil.config.numList != null) {
            numList.addAll(GiftUtil.config.numList);
        }
        seatUsers = RoomPermissions.getSeatUsers();

        initPager();

        contentRoot  = findViewById(R.id.view_content_root);

        topLayout = findViewById(R.id.ll_top);

        balanceView = (TextView) findViewById(R.id.dialog_gift_balance);
        weekRankView = findViewById(R.id.dialog_gift_weekrank);
        numView = (TextView) findViewById(R.id.dialog_gift_num);
        sendView = (View) findViewById(R.id.dialog_gift_send);
        nameView = (TextView) findViewById(R.id.dialog_gift_name);
        posView = (TextView) findViewById(R.id.dialog_gift_pos);
        avatarView = (ImageView) findViewById(R.id.dialog_gift_img);
        guideView = findViewById(R.id.fl_gift_guide);

        // Must come after numView is looked up just above.
        showGiftNum(giftNum);

        nameLayout = findViewById(R.id.dialog_gift_name_ll);

        // A tap on the area above the panel closes the dialog.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        numPopup = new GiftNumPopup(getContext(), numList, new GiftNumListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                giftNum = numList.get(position).getNumber();
                showGiftNum(giftNum);
            }
        });

        // Single and group picks both go through selectTarget, then close the popup.
        seatSelectPopup = new GiftUserPopup(mActivity, new GiftUserListener() {
            @Override
            public void onUserSelected(RoomSeatUserInfo user) {
                selectTarget(user,null);
                seatSelectPopup.dismiss();
            }

            @Override
            public void onUsersSelected(List<RoomSeatUserInfo> users) {
                selectTarget(null,users);
                seatSelectPopup.dismiss();
            }
        });

        // Dismisses first, then sends only when userInfo has a non-zero uid. That check only gates
        // the send: the recipients are whatever selectedUids holds, which may come from the seat
        // popup.
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGiftId == -1) {
                    ToastUtils.showToast(R.string.room_gift_please_choose);
                } else {
                    dismissAllowingStateLoss();
                    if (userInfo != null && userInfo.lUid != 0) {
                        sendGift(SendGiftDialog.this.selectedGiftId,SendGiftDialog.this.giftNum, selectedUids);
                        RoomManagerUtils.getSeatIndexByUid(UserInfoHelper.getUid2());
                    } else {
                        ToastUtils.showToast(R.string.room_user_isnot_exist_try_again);
                        return;
                    }
                }
            }
        });

        findViewById(R.id.ll_roomgift_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openRecharge(mActivity, null);
            }
        });

        // Visibility is read once here, but the URL is read on each click, so the click uses the
        // current preference value.
        weekRankView.setVisibility(PreferenceManager2.getOrCreate(WeekRankSwitch.class).isShow()?View.VISIBLE:View.GONE);
        weekRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWebView(mActivity,null,PreferenceManager2.getOrCreate(WeekRankSwitch.class).getUrl(),null);
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendGiftDialog.this.seatSelectPopup.show(findViewById(R.id.dialog_gift_name_ll_line),contentRoot);
            }
        });
        numView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No popup when no gift is found (including id -1) or the gift is type 3.
                Gift g = GiftUtil.findGiftById(selectedGiftId);
                if (g!=null && g.getType() != 3){
                    numPopup.show(findViewById(R.id.dialog_gift_num_ll_line));
                }
            }
        });

        // Initial target, set only when userInfo exists. fromBottom uses the first seat user;
        // otherwise the passed userInfo is shown through bindUserInfo.
        if (userInfo != null) {
            this.selectedUids.clear();
            if (this.fromBottom) {
                RoomSeatUserInfo user = (RoomSeatUserInfo) this.seatUsers.get(0);
                if (user != null && user.getInfo() != null) {
                    nameView.setText(user.getInfo().sNickName);
                    ImageLoader2.loadWithPlaceholder(this.mActivity, this.avatarView, user.getInfo().sAvatar,
                            R.drawable.ic_rank_default);
                    if (RoomManagerUtils.isCurrentOwnerUid(user.getInfo().lUid)) {
                        posView.setText(ResourceUtils.getString(R.string.room_owner));
                    } else {
                        // Seat positions are shown one-based.
                        String pos = "" + (user.getUserPos() + 1);
                        posView.setText(ResourceUtils.getFormattedString(R.string.gift_user_pos, pos));
                    }
                    selectedUids.add(user.getInfo().lUid);
                }
            } else {
                bindUserInfo();
            }
        }


        // Hides the guide and stores false so updateGuideVisibility keeps it hidden later. It then
        // sets the guide step to 1 and, inside VoiceChatActivity, continues that activity's gift
        // guide.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideView.setVisibility(View.GONE);
                SpUtils.putBoolean(Utils.getApp(),"showGiftGuide",false);

                AnalyticsTracker.getInstance().logEvent2("FirstClick_MaskingOK");
                GuideUtils.setStep(1);
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) getActivity()).showGiftGuide();
                }
            }
        });

        updateGuideVisibility();

    }


    /**
     * On failure, or when the response has no data, the balance shows the recharge text; a failure
     * with a message also shows it as a toast. On success the amount is formatted with
     * CountFormatter.
     */
    private void loadWallet(){
        addObserver(MaiMaiAgent.getWallet().subscribeWith(new HttpObserver<HttpResponse<WalletInfo>>() {
            @Override
            protected void onFailure(BaseException e) {
                balanceView.setText(ResourceUtils.getString(R.string.recharge));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(e.getMessage());
                }
            }

            @Override
            protected void onSuccess(HttpResponse<WalletInfo> o) {
                WalletInfo walletInfo = o.data;
                if (walletInfo != null) {
                    walletLoaded = true;
                    long money = walletInfo.getAmount();
                    balanceView.setText(CountFormatter.format(money));
                } else {
                    balanceView.setText(ResourceUtils.getString(R.string.recharge));
                }
            }
        }));
    }

    private void showGiftNum(int num) {
        String text = "" + num;
        numView.setText(text);
    }

    /**
     * Packs the gift id, quantity, recipient list and current room id into one request and hands
     * it to the GiftSendManager singleton.
     */
    private void sendGift(int selectedGiftId, int selectedGiftNum, ArrayList<Long> selectedUids) {
        GiftEvents.SendGiftRequest sendGiftRequest = new GiftEvents.SendGiftRequest(selectedGiftId
                , selectedGiftNum, selectedUids , AppState.currentRoomId);
        GiftSendManager.getInstance().sendGift(sendGiftRequest);
    }

    public static SendGiftDialog newInstance(RoomUserInfo userInfo, String title, boolean fromBottom) {
        // Defaults to position 0, the first tab.
        return SendGiftDialog.newInstance(userInfo, title, fromBottom, 0);
    }

    public static SendGiftDialog newInstance(RoomUserInfo userInfo, String title, boolean fromBottom, int position) {
        SendGiftDialog dialog = new SendGiftDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_USER_INFO, userInfo);
        bundle.putString(KEY_TITLE, title);
        bundle.putBoolean(KEY_FROM_BOTTOM, fromBottom);
        bundle.putInt(KEY_POSITION,position);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Does nothing for a null activity. Otherwise it shows through the activity's support fragment
     * manager under a fixed tag, allowing state loss.
     */
    public void show(FragmentActivity activity) {
        if (activity == null){
            return;
        }
        this.showAllowingStateLoss(activity.getSupportFragmentManager(), "SendGiftDialog");
    }
    /**
     * Expects exactly one of user and users to be non-null. A single user fills the header like
     * bindUserInfo does. A group adds the uid of each member that has info, skips the rest, and
     * shows the all-guests label with a blank position.
     */
    private void selectTarget(RoomSeatUserInfo user, List<RoomSeatUserInfo> users){
        selectedUids.clear();
        if (user != null){
            selectedUids.add(user.getInfo().lUid);
            nameView.setText(user.getInfo().sNickName);
            if (RoomManagerUtils.isCurrentOwnerUid(user.getInfo().lUid)) {
                posView.setText(ResourceUtils.getString(R.string.room_owner));
            } else {
                String pos = (user.getUserPos() + 1) + "";
                posView.setText(ResourceUtils.getFormattedString(R.string.gift_user_pos, pos));
            }
            ImageLoader2.loadWithPlaceholder(mActivity, avatarView, user.getInfo().sAvatar,
                    R.drawable.ic_rank_default);
        }else {
            for (RoomSeatUserInfo u : users){
                if (u.getInfo() != null){
                    selectedUids.add(u.getInfo().lUid);
                }
            }
            avatarView.setImageResource(R.drawable.ic_all_people);
            nameView.setText(ResourceUtils.getString(R.string.chatroom_all_guest));
            posView.setText("");
        }
    }
}

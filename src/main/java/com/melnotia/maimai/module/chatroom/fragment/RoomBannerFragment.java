/*
 * Shows a room's promotional image banners and a collapsible game menu. onAttach keeps the host
 * activity. onViewCreated binds the views and wires the click listeners. onActivityCreated fetches
 * the room's game configuration and loads the banners 500 ms later. The fetched configuration
 * decides which game buttons appear and which ComponentLauncher features are set up, and it is
 * read again when a new-intent event closes open games. EventBus handlers refresh the banners,
 * show or hide the lucky box, and shake a game entrance icon.
 */
package com.melnotia.maimai.module.chatroom.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dallevex.keke.R;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.cache.roomgeneralize.RoomGeneralizeCache;
import com.melnotia.maimai.common.util.ClickUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.holder.MutableFlag;
import com.melnotia.maimai.holder.MutableInt;
import com.melnotia.maimai.event.RoomGeneralizeUpdatedEvent;
import com.melnotia.maimai.holder.RoomNewIntentEvent;
import com.melnotia.maimai.holder.VisibilityEvent;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.room.RoomGameConfig;
import com.melnotia.maimai.net.model.room.RoomGeneralizeItemInfo;
import com.melnotia.maimai.ui.CustomIndicator;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomBannerFragment extends SwipeBackFragment {

    /**
     * Caps how many cached items become banner pages; for example, a cache of 6 items yields 4
     * URLs, and a cache of 2 yields 2.
     */
    private final int maxBannerCount = 4;
    /**
     * Stays null until loadGameConfig succeeds with data. While it is null, onRoomOnNewIntent
     * closes only the lucky box.
     */
    private RoomGameConfig gameConfig;

    private Banner banner;
    private MagicIndicator magicIndicator;
    private ImageView luckyBoxView;
    private View gameLayout;
    private View gameTriangleView;
    private View gameButton;
    private View eggButton;
    private View tarotButton;
    private View rouletteButton;
    private View pkButton;
    /**
     * Set in onAttach and passed to the ComponentLauncher init calls made after the config request
     * returns.
     */
    private FragmentActivity hostActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roombanner;
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onPkBoxResultStop in onStop, so the PK box result handling runs only while
        // the fragment is started.
        ComponentLauncher.onPkBoxResultStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        ComponentLauncher.onPkBoxResultStop(getActivity());
        if (banner != null) {
            // Auto-play stops here and restarts in onResume, so the banner does not rotate while
            // the fragment is off screen.
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These clear calls match the initRoulette, initLuckyBox and initTarot calls made from the
        // config response.
        ComponentLauncher.clearRoulette();
        ComponentLauncher.clearLuckyBox();
        ComponentLauncher.clearTarot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no view, this returns early, so neither the banner load nor the config request
        // happens.
        if (getView() == null) {
            return;
        }
        // The banner load waits 500 ms after the config request starts. The runnable is posted on
        // the fragment's root view.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanners();
            }
        }, 500);
        loadGameConfig();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (FragmentActivity) activity;
    }

    private void loadGameConfig() {
        // The configuration is requested for the current room id, and the resulting observer is
        // handed to addObserver.
        addObserver(MaiMaiAgent.getRoomGameConfig(RoomManagerUtils.getRoomId())
                .subscribeWith(new HttpObserver<HttpResponse<RoomGameConfig>>() {

                    @Override
                    protected void onSuccess(HttpResponse<RoomGameConfig> response) {
                        // A response without data leaves gameConfig unchanged and every game
                        // button in its current state.
                        if (response == null || response.data == null) {
                            return;
                        }
                        gameConfig = response.data;
                        // The lucky box is shown and initialised as enabled only when the flag is
                        // 1 and the view exists. Otherwise initLuckyBox gets false, even if the
                        // flag is 1.
                        if (luckyBoxView != null && gameConfig.getHasLuckyBox() == 1) {
                            luckyBoxView.setVisibility(View.VISIBLE);
                            ComponentLauncher.initLuckyBox(hostActivity, true);
                        } else {
                            ComponentLauncher.initLuckyBox(hostActivity, false);
                        }
                        // When the views are not bound, this returns before any game button is
                        // touched; the lucky box has already been handled above.
                        if (gameButton == null) {
                            return;
                        }
                        // Each flag equal to 1 shows its own button and the menu button. Tarot and
                        // roulette also initialise their ComponentLauncher component.
                        if (gameConfig.getLotteryEnabled() == 1) {
                            eggButton.setVisibility(View.VISIBLE);
                            gameButton.setVisibility(View.VISIBLE);
                        }
                        if (gameConfig.getRouletteType() == 1) {
                            rouletteButton.setVisibility(View.VISIBLE);
                            gameButton.setVisibility(View.VISIBLE);
                            ComponentLauncher.initRoulette(hostActivity);
                        }
                        if (gameConfig.getTarotConfig() == 1) {
                            tarotButton.setVisibility(View.VISIBLE);
                            gameButton.setVisibility(View.VISIBLE);
                            ComponentLauncher.initTarot(hostActivity);
                        }
                        //PK入口始终显示
                        pkButton.setVisibility(View.VISIBLE);
                        // Because PK is unconditional, the menu button becomes visible after every
                        // successful response that has data, whatever the other flags are.
                        gameButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * Reads the cached banner list. A null or empty list hides both the banner and its indicator
     * instead of showing an empty carousel.
     */
    private void loadBanners() {
        List<RoomGeneralizeItemInfo> roomGeneralizeList = RoomGeneralizeCache.getRoomGeneralizeList();
        if (roomGeneralizeList != null && roomGeneralizeList.size() > 0) {
            showBanners(roomGeneralizeList);
        } else {
            // No null checks are needed here: onViewCreated, which binds these views, runs before
            // onActivityCreated schedules this call.
            magicIndicator.setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
        }
    }

    private void showBanners(final List<RoomGeneralizeItemInfo> roomGeneralizeList) {
        if (getView() == null) {
            return;
        }
        banner.setVisibility(View.VISIBLE);
        List<String> bannerUrls = new ArrayList<>();
        int size = roomGeneralizeList.size();
        // The loop stops at the smaller of maxBannerCount and the list size. Items beyond the cap
        // are never shown.
        for (int i = 0; i < maxBannerCount && i < size; i++) {
            bannerUrls.add(roomGeneralizeList.get(i).getImgUrl());
        }
        // A single page needs no position indicator, so the indicator appears only when there are
        // two or more URLs.
        if (bannerUrls.size() > 1) {
            magicIndicator.setVisibility(View.VISIBLE);
        } else {
            magicIndicator.setVisibility(View.GONE);
        }
        // A new navigator is built on every call, so a refresh from onEvent always matches the new
        // page count.
        CustomIndicator indicator = new CustomIndicator(getContext());
        indicator.itemCount = bannerUrls.size();
        indicator.itemSpacing = ResourceUtils.dp2px(getContext(), 3.0F);
        indicator.normalColor = ResourceUtils.getColor(R.color.white_transparent_50);
        indicator.selectedColor = ResourceUtils.getColor(R.color.white);
        indicator.itemWidth = ResourceUtils.dp2px(getContext(), 8.0F);
        indicator.height = ResourceUtils.dp2px(getContext(), 2.0F);
        indicator.radius = ResourceUtils.dp2px(getContext(), 1.0F);
        indicator.notifyDataSetChanged();

        magicIndicator.setNavigator(indicator);
        // Pages rotate every 3000 ms. The library's own indicator is turned off because
        // magicIndicator draws it instead.
        banner.setImages(bannerUrls)
                .setDelayTime(3000)
                .setBannerStyle(BannerConfig.NOT_INDICATOR)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Paths are the String URLs collected above. An empty URL leaves its image
                        // view unloaded.
                        String url = (String) path;
                        if (StringUtils.isEmpty(url)) {
                            return;
                        }
                        ImageLoader2.loadWithPlaceholder(context, imageView, url, R.color.transparent);
                    }

                    @Override
                    public ImageView createImageView(Context context) {
                        return new SafeImageView(context);
                    }
                })
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Taps on the banner less than 500 ms apart are ignored.
                        if (ClickUtils.isFastClick(banner, 500L)) {
                            return;
                        }
                        // The position is used directly as an index into roomGeneralizeList, whose
                        // first entries match the displayed URLs in the same order.
                        RoomGeneralizeItemInfo RoomGeneralizeItemInfo = roomGeneralizeList.get(position);
                        // Items without a target URL are display-only, and tapping them does
                        // nothing.
                        if (TextUtils.isEmpty(RoomGeneralizeItemInfo.getToUrl())) {
                            return;
                        }
                        ActivityLauncher.openWebView(getActivity(),"",RoomGeneralizeItemInfo.getToUrl(),null);
                    }
                })
                .start();
        // Every paging callback is forwarded to magicIndicator so its highlight follows the
        // banner's current page.
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because banner is bound only once the view has been created.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initListener calls setOnClickListener on the fields it fills,
        // and a null field would throw.
        initView();
        initListener();
    }

    private void initListener() {
        // Tapping the lucky box only toggles it through ComponentLauncher; it does not touch the
        // game menu.
        luckyBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentLauncher.toggleLuckyBox();
            }
        });
        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGameLayout();
            }
        });
        // Each game button first calls tryLazyLoad, which collapses the menu and posts
        // VisibilityEvent(false), and then opens its game.
        eggButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLazyLoad();
                // The lottery toggles only while a host activity has been attached.
                if (hostActivity != null) {
                    Rect globalRect = new Rect();
                    View rootView = getView();
                    if (rootView != null) {
                        rootView.getGlobalVisibleRect(globalRect);
                    }
                    ComponentLauncher.toggleLottery(getActivity());
                }
                // Each button reports its own event name to FirstTimeTracker once it has acted.
                FirstTimeTracker.trackFirstEvent("Click_Dreamvoice");
            }
        });
        tarotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLazyLoad();
                ComponentLauncher.toggleTarot();
                FirstTimeTracker.trackFirstEvent("Click_Tarot");
            }
        });
        rouletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLazyLoad();
                ComponentLauncher.toggleRoulette();
                FirstTimeTracker.trackFirstEvent("Click_Luckywheel");
            }
        });
        pkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLazyLoad();
                ComponentLauncher.openPkSquare(getActivity());
                FirstTimeTracker.trackFirstEvent("Click_Pk");
            }
        });
    }

    private void initView() {
        magicIndicator = (MagicIndicator) findViewById(R.id.mic_roombanner);
        banner = (Banner) findViewById(R.id.banner_roombanner);
        gameLayout = findViewById(R.id.ll_game_layout);
        gameTriangleView = findViewById(R.id.iv_game_triangle);
        gameButton = findViewById(R.id.btn_room_game);
        luckyBoxView = (ImageView) findViewById(R.id.btn_room_luckybox);
        eggButton = findViewById(R.id.btn_room_egg);
        tarotButton = findViewById(R.id.btn_room_tarot);
        rouletteButton = findViewById(R.id.btn_room_roulette);
        pkButton = findViewById(R.id.btn_room_pk);
    }

    /**
     * Hides the game menu and its triangle pointer, then posts VisibilityEvent(false). It does
     * nothing unless both views are bound, so no event is posted before then.
     */
    private void tryLazyLoad() {
        if (gameLayout != null && gameTriangleView != null) {
            gameLayout.setVisibility(View.GONE);
            gameTriangleView.setVisibility(View.GONE);
            VisibilityEvent.post(false);
        }
    }

    /**
     * The reverse of tryLazyLoad: it shows both views and posts VisibilityEvent(true), under the
     * same condition that both views are bound.
     */
    private void showGameLayout() {
        if (gameLayout != null && gameTriangleView != null) {
            gameLayout.setVisibility(View.VISIBLE);
            gameTriangleView.setVisibility(View.VISIBLE);
            VisibilityEvent.post(true);
        }
    }

    /**
     * The menu view's visibility is the only state used. If it is visible the menu collapses, and
     * otherwise it opens.
     */
    private void toggleGameLayout() {
        if (gameLayout != null && gameTriangleView != null) {
            if (gameLayout.getVisibility() == View.VISIBLE) {
                tryLazyLoad();
            } else {
                showGameLayout();
            }
        }
    }

    /**
     * The posted int picks the icon to animate: 1 is the lucky box, 3 is tarot and 4 is roulette.
     * Any other value is ignored.
     */
    @Subscribe
    public void onRoomIconEvent(MutableInt mutableInt) {
        if (mutableInt == null) {
            return;
        }
        showEntranceAnimation(mutableInt.getValue());
    }

    /**
     * For example, a value of 3 makes the tarot button visible, opens the game menu and starts the
     * shake.
     */
    private void showEntranceAnimation(final int gameType) {
        View showView = null;
        switch (gameType) {
            case 1: {
                showView = luckyBoxView;
                break;
            }
            case 3: {
                showView = tarotButton;
                break;
            }
            case 4: {
                showView = rouletteButton;
                break;
            }
        }
        if (showView == null) {
            return;
        }
        showView.setVisibility(View.VISIBLE);
        // Any running animation is cancelled and cleared first, so a repeated event restarts the
        // shake from 0 degrees instead of stacking animations.
        if (showView.getAnimation() != null) {
            showView.getAnimation().cancel();
        }
        showView.clearAnimation();
        // Tarot and roulette sit behind the menu, so it is opened for them. The lucky box is
        // shaken without opening the menu.
        if (gameType != 1) {
            showGameLayout();
        }
        final View finalShowView = showView;
        // The view rotates between 0 and 40 degrees about its own centre. Each pass takes 60 ms
        // and direction reverses on every repeat. With 84 repeats that makes 85 passes, about 5100
        // ms of swinging, ending at 40 degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 40, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setDuration(60);
        rotateAnimation.setRepeatCount(84);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        finalShowView.startAnimation(rotateAnimation);
    }

    /**
     * Delivered on the main thread because the handler reads view state. luckyBoxView is used
     * without a null check, so this event must arrive only after the view has been bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomOnNewIntent(RoomNewIntentEvent event) {
        // The lucky box closes only if it is showing. The other games close according to the
        // config flags that enabled them.
        if (luckyBoxView.getVisibility() == View.VISIBLE) {
            ComponentLauncher.closeLuckyBox();
        }
        if (gameConfig == null) {
            return;
        }
        if (gameConfig.getTarotConfig() == 1) {
            ComponentLauncher.closeTarot();
        }
        if (gameConfig.getRouletteType() == 1) {
            ComponentLauncher.closeRoulette();
        }
        if (gameConfig.getLotteryEnabled() == 1) {
            ComponentLauncher.closeLottery();
        }
    }

    @Subscribe
    public void onRoomBoxEvent(MutableFlag booleanFlag) {
        // The event is ignored until luckyBoxView is bound.
        if (booleanFlag == null || luckyBoxView == null) {
            return;
        }
        // When hiding, a running shake is cancelled before the view is set to GONE. Showing leaves
        // any animation untouched.
        if (!booleanFlag.getFlag() && luckyBoxView.getAnimation() != null) {
            luckyBoxView.getAnimation().cancel();
        }
        luckyBoxView.setVisibility(booleanFlag.getFlag() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the same cache check as loadBanners but without the 500 ms delay, so a cache update
     * rebuilds the banner pages and the indicator at once.
     */
    @Subscribe
    public void onEvent(RoomGeneralizeUpdatedEvent event) {
        List<RoomGeneralizeItemInfo> roomGeneralizeList = RoomGeneralizeCache.getRoomGeneralizeList();
        if (roomGeneralizeList != null && roomGeneralizeList.size() > 0) {
            showBanners(roomGeneralizeList);
        } else {
            magicIndicator.setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
        }
    }
}

/*
 * A horizontal bar of equally weighted tab items built from BottomTab values. setTabs inflates one
 * item per tab, wires each click to selectTab and starts preloading the Lottie or SVGA animations.
 * selectTab notifies the OnTabChangeListener, then updateTabState repaints every item's icon and
 * title for the current theme, marks the chosen item and plays its animation. setThemeMode
 * switches between day (0) and night (1) colors and can trigger a repaint. updateBadge shows a
 * count, a dot or "New" on one item. Item views exist only after setTabs, so before that call
 * selectTab, updateBadge and the repaint find no children.
 */
package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class BottomNavBarView extends LinearLayout {
    /**
     * Only index 0 (textSize) is read from these attributes, in initAttributes.
     */
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    /**
     * Child index of the selected item; -1 means none yet, so the first change is reported with -1
     * as the previous value.
     */
    private int currentItem = -1;
    private OnTabChangeListener onTabChangeListener;
    /**
     * Holds a size in sp until initAttributes turns it into pixels; setTabs applies it with
     * COMPLEX_UNIT_PX.
     */
    private int textSize = 12;
    /**
     * MODE_VOICE switches to the alternate layouts, a single title color and SVGA animations; any
     * other value takes the Lottie path.
     */
    private int tabMode = 0;
    private ColorStateList lightTextColor = ColorStateList.valueOf(0xFFDEE0E0);
    private ColorStateList darkTextColor = ColorStateList.valueOf(0x66FFFFFF);
    private List<BottomTab> tabs = new ArrayList<>();
    int itemLayoutRes = R.layout.tip_text_tab;
    /**
     * White version of the voice Lottie animation, loaded by either preload and used for the voice
     * tab in night theme; it stays null until loading finishes or if loading fails.
     */
    private LottieComposition whiteVoiceComposition;

    /**
     * playTabAnimation compares against this before updateTabState updates it, so equality means
     * the item was already the selected one.
     */
    int lastSelectedIndex = -1;
    public static final int MODE_VOICE = 2;

    /**
     * Relies on every inflated item layout containing a view with id tab_item.
     */
    private void setChildrenBg(int color) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View tabitem = getChildAt(i).findViewById(R.id.tab_item);
            tabitem.setBackgroundColor(color);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size from the height spec, which for an AT_MOST spec is the limit rather than
        // the final height, and hands it to QuitRoomFloatWindow as its bottom margin.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > 0) {
            QuitRoomFloatWindow.get().setBottomMargin(height);
        }
    }

    /**
     * onTabChanged receives the new and the previous child index; onTabReselected is called
     * instead when the current item is tapped again.
     */
    public interface OnTabChangeListener {
        void onTabChanged(int type, int lastSelectedType);

        void onTabReselected(int type);
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    public interface OnTabRefreshListener {
        void onTabRefresh();
    }

    public BottomNavBarView(Context context) {
        super(context);
    }

    public BottomNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BottomNavBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }


    public void setThemeMode(final int mode, boolean isNeedRefresh) {
        // In voice mode the color goes on each item's tab_item view; in other modes it goes on the
        // bar itself.
        if (tabMode == MODE_VOICE) {
            switch (mode) {
                case 0:
                    setChildrenBg(Color.parseColor("#FFFFFF"));
                    break;
                case 1:
                    setChildrenBg(Color.parseColor("#3C3762"));
                    break;
            }
        } else {
            switch (mode) {
                case 0:
                    setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case 1:
                    setBackgroundColor(Color.parseColor("#3C3762"));
                    break;
            }
        }

        // Stored even for values other than 0 and 1; those leave colors unchanged but count as
        // night in updateTabState, which only tests for 0.
        themeMode = mode;
        if (isNeedRefresh) {
            // Repaints without animation, so a theme switch does not replay the selected tab's
            // animation.
            updateTabState(getCurrentItem(), false);
        }
    }

    private void initAttributes(AttributeSet attrs) {
        // Converts the default 12 sp to pixels with the app's display metrics; on a screen where 1
        // sp is 3 px this gives 36. An android:textSize in XML then overrides it.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize
                , Utils.getApp().getResources()
                        .getDisplayMetrics());
        TypedArray a = getContext().obtainStyledAttributes(attrs, TEXT_ATTRS);
        //入参是int的数值，出参是像素的数值
        textSize = a.getDimensionPixelSize(0, textSize);
        a.recycle();
    }

    private void updateTabState(int index, boolean isNeedAnimation) {
        // Pairs child i with tabs.get(i), relying on setTabs having added exactly one child per
        // tab in list order.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            BottomTab currentBottomTab = tabs.get(i);
            ImageView icon = (ImageView) child.findViewById(R.id.bottom_nav_icon);
            //切换主题
            if (themeMode == 0) {
                icon.setImageResource(currentBottomTab.iconResId);
            } else {
                icon.setImageResource(currentBottomTab.iconResIdNight);
            }
            TextView title = (TextView) child.findViewById(R.id.bottom_nav_title);
            if (currentBottomTab.titleResId != 0) {
                //设置标题颜色
                if (themeMode == 0) {
                    title.setTextColor(lightTextColor);
                } else {
                    title.setTextColor(darkTextColor);
                }
            } else {
                title.setVisibility(GONE);
            }
            //录音图标不需要标题
            if (currentBottomTab.type == BottomTab.TYPE_RECORDER) {
                title.setVisibility(GONE);
            } else {
                title.setVisibility(VISIBLE);
            }
            //处理选中状态
            if (tabMode == 2 && index == 0 && currentBottomTab.type == BottomTab.TYPE_RECORDER && themeMode == 1) {
                //纯语音模式
                icon.setImageResource(currentBottomTab.iconResIdSelected);
            }
            // For the selected child, the title takes an accent color (white for the voice tab at
            // night). In MODE_VOICE the title is hidden so only the icon marks the selection, and
            // the icon either animates or switches to its selected drawable.
            if (i == index) {
                if (currentBottomTab.titleResId != 0) {
                    if (themeMode == 1 && currentBottomTab.type == BottomTab.TYPE_VOICE) {
                        title.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        title.setTextColor(getResources().getColor(R.color.color_04dec8));
                    }

                }
                if (tabMode == MODE_VOICE) {
                    title.setVisibility(GONE);
                } else {
                    //录音图标不需要标题
                    if (currentBottomTab.type == BottomTab.TYPE_RECORDER) {
                        title.setVisibility(GONE);
                    } else {
                        title.setVisibility(VISIBLE);
                    }
                }
                // Animation needs both a request and a non-empty file name. selectTab passes true
                // and a theme refresh passes false, and recorder tabs have no file name, so they
                // always get their static selected icon.
                if (isNeedAnimation && !TextUtils.isEmpty(currentBottomTab.lottieFileName)) {
                    playTabAnimation(currentBottomTab, icon, i);
                } else {
                    if (tabMode == MODE_VOICE) {
                        icon.setImageResource(currentBottomTab.iconResIdSelected);
                    } else {
                        if (themeMode == 1 && currentBottomTab.type == BottomTab.TYPE_VOICE) {
                            // Matches the white voice animation that playTabAnimation uses at
                            // night.
                            icon.setImageResource(R.drawable.ic_home_buttum_home_white);
                        } else {
                            icon.setImageResource(currentBottomTab.iconResIdSelected);
                        }
                    }
                }
                lastSelectedIndex = i;
            }
        }
    }

    private int themeMode = 0;

    public void setTabs(List<BottomTab> tabs, int tabMode) {
        this.tabMode = tabMode;
        if (this.tabMode == MODE_VOICE) {
            // Both theme colors get the same value, so titles look the same in day and night.
            lightTextColor = ColorStateList.valueOf(0xFFFFBB00);
            darkTextColor = ColorStateList.valueOf(0xFFFFBB00);
            itemLayoutRes = R.layout.tip_text_tab1;
        }
        this.tabs = tabs;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        //预加载动画资源
        preloadAnimations(tabMode);
        TextView title;
        ImageView icon;
        View view;
        for (int i = 0, size = this.tabs.size(); i < size; i++) {
            // A captured copy of i, the child index, which is the value selectTab expects.
            final int position = i;
            BottomTab tab = this.tabs.get(i);
            if (this.tabMode == MODE_VOICE) {
                if (tab.type == BottomTab.TYPE_RECORDER) {
                    // In voice mode the recorder gets its own item layout.
                    view = inflater.inflate(R.layout.tip_text_tab_voice, null);
                } else {
                    view = inflater.inflate(itemLayoutRes, null);
                }
            } else {
                view = inflater.inflate(itemLayoutRes, null);
            }
            title = view.findViewById(R.id.bottom_nav_title);
            if (tab.titleResId != 0) {
                title.setVisibility(View.VISIBLE);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (this.themeMode == 0) {
                    title.setTextColor(lightTextColor);
                } else {
                    title.setTextColor(darkTextColor);
                }
                title.setText(tab.titleResId);
            } else {
                title.setVisibility(View.GONE);
            }
            icon = view.findViewById(R.id.bottom_nav_icon);
            if (tab.type == BottomTab.TYPE_RECORDER) {
                // The recorder icon is forced to a 49dp square, whatever size its layout declares.
                icon.getLayoutParams().height = ResourceUtils.dp2px(getContext(), 49.0f);
                icon.getLayoutParams().width = ResourceUtils.dp2px(getContext(), 49.0f);
            }
            if (this.themeMode == 0) {
                icon.setImageResource(tab.iconResId);
            } else {
                icon.setImageResource(tab.iconResIdNight);
            }
            // Width 0 with weight 1 makes the visible items share the bar width equally; an item
            // set to GONE takes no share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            view.setLayoutParams(params);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomNavBarView.this.selectTab(position);
                }
            });
            // Stores the tab's type code, not its index, under key_bottom_bar.
            view.setTag(R.id.key_bottom_bar, tab.type);
            addView(view);
            // The recorder is hidden after it is added, so it keeps its child index and the
            // pairing of children with tabs.get(i) stays aligned.
            if (tab.type == BottomTab.TYPE_RECORDER && !AppState.userInfo.get().canPublishVoice) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void preloadAnimations(final int type) {
        // The task reads this.tabs when it runs, so it uses the list set just before this call.
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                if (type==MODE_VOICE){
                    preloadSvgaAnimations();
                }else {
                    preloadLottieAnimations();
                }

            }
        });
    }

    private void preloadSvgaAnimations() {
        for (int i = 0, size = this.tabs.size(); i < size; i++) {
            final BottomTab tab = this.tabs.get(i);
            // Skips tabs already decoded and tabs without a file name.
            if (tab.svgaVideoEntity == null && !TextUtils.isEmpty(tab.lottieFileName)) {
                SVGAParser parser = new SVGAParser(getContext());
                parser.decodeFromAssets(tab.lottieFileName, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onError(@NotNull Throwable error) {
                    }

                    @Override
                    public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                        tab.svgaVideoEntity = videoItem;
                    }
                });
            }
        }
        // getValue() is null when loading fails, which leaves whiteVoiceComposition null and makes
        // playTabAnimation load the file by name.
        whiteVoiceComposition = (LottieComposition) LottieCompositionFactory.fromAssetSync(getContext(), "lottie/voice_white.json").getValue();
    }

    private void preloadLottieAnimations() {
        for (int i = 0, size = this.tabs.size(); i < size; i++) {
            BottomTab tab = this.tabs.get(i);
            if (tab.composition == null && !TextUtils.isEmpty(tab.lottieFileName)) {
                tab.composition = (LottieComposition) LottieCompositionFactory.fromAssetSync(getContext(), tab.lottieFileName).getValue();
            }
        }
        whiteVoiceComposition = (LottieComposition) LottieCompositionFactory.fromAssetSync(getContext(), "lottie/voice_white.json").getValue();
    }

    public void selectTab(int index) {
        // An index past the last child is ignored.
        if (index >= getChildCount()) {
            return;
        }
        // A repeat tap with a listener set only reports the reselect and returns without
        // repainting.
        if (index == currentItem) {
            if (onTabChangeListener != null) {
                onTabChangeListener.onTabReselected(index);
                return;
            }
        } else {
            if (onTabChangeListener != null) {
                // The listener is called before currentItem changes, so it still sees the old
                // selection as the second argument.
                onTabChangeListener.onTabChanged(index, currentItem);
                currentItem = index;
            }
        }
        // Repaints every item and animates the new selection.
        updateTabState(index, true);
    }

    public void updateBadge(int type, long badgeCount) {
        int index = 0;
        // Finds the first tab whose type matches and uses its position as the child index.
        for (int i = 0, size = tabs.size(); i < size; i++) {
            BottomTab tab = tabs.get(i);
            if (tab.type == type) {
                index = i;
                break;
            }
        }
        View child = getChildAt(index);
        if (child == null) {
            return;
        }
        TextView numTip = (TextView) child.findViewById(R.id.bottom_nav_num_tip);
        View smallTip = child.findViewById(R.id.bottom_nav_small_tip);
        // A negative count works as a flag: the live tab shows the text "New", and other tabs show
        // the small dot. A count of 0 hides both.
        if (badgeCount < 0) {
            if (type == BottomTab.TYPE_LIVE) {
                smallTip.setVisibility(INVISIBLE);
                numTip.setVisibility(VISIBLE);
                numTip.setText("New");
            } else {
                smallTip.setVisibility(VISIBLE);
                numTip.setVisibility(INVISIBLE);
            }
        } else if (badgeCount == 0) {
            smallTip.setVisibility(INVISIBLE);
            numTip.setVisibility(INVISIBLE);
        } else {
            String strBadge = String.valueOf(badgeCount);
            // Counts above 99 are capped in the text, so 150 shows "99+" and 7 shows "7".
            numTip.setText(badgeCount > 99 ? "99+" : strBadge);
            numTip.setVisibility(VISIBLE);
            smallTip.setVisibility(INVISIBLE);
        }
    }

    private void playTabAnimation(final BottomTab currentBottomTab, final ImageView icon, int position) {
        // The view class in the item layout decides the player: LottieAnimationView for the
        // default layouts and SVGAImageView for the voice-mode ones.
        if (icon instanceof LottieAnimationView) {
            final LottieAnimationView lottieView = (LottieAnimationView) icon;
            // At night the voice tab plays the white composition, falling back to loading the
            // white file by name when it is not cached.
            if (themeMode == 1 && currentBottomTab.type == BottomTab.TYPE_VOICE) {
                if (whiteVoiceComposition != null) {
                    lottieView.setComposition(whiteVoiceComposition);
                } else {
                    lottieView.setAnimation("lottie/voice_white.json");
                }
            } else {
                if (currentBottomTab.composition != null) {
                    lottieView.setComposition(currentBottomTab.composition);
                } else {
                    lottieView.setAnimation(currentBottomTab.lottieFileName);
                }
            }
            lottieView.playAnimation();
        } else if (icon instanceof SVGAImageView) {
            final SVGAImageView svgaView = (SVGAImageView) icon;
            // 只播放一次
            svgaView.setLoops(1);
            // Keeps the last frame visible after the single loop ends, so the icon stays in its
            // selected look.
            svgaView.setClearsAfterStop(false);
            // If the night voice tab was already the selected one, the static selected icon is
            // shown instead of replaying.
            if (themeMode == 1 && currentBottomTab.type == BottomTab.TYPE_VOICE && lastSelectedIndex == position) {
                svgaView.setImageResource(currentBottomTab.iconResIdSelected);
            } else {
                if (currentBottomTab.svgaVideoEntity != null) {
                    svgaView.setVideoItem(currentBottomTab.svgaVideoEntity);
                    svgaView.startAnimation();
                } else {
                    // Cache miss: the file is decoded now, stored in the shared enum constant for
                    // later selections, then played.
                    SVGAParser parser = new SVGAParser(getContext());
                    parser.decodeFromAssets(currentBottomTab.lottieFileName, new SVGAParser.ParseCompletion() {
                        @Override
                        public void onError(@NotNull Throwable error) {

                        }

                        @Override
                        public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                            currentBottomTab.svgaVideoEntity = videoItem;
                            svgaView.setVideoItem(videoItem);
                            svgaView.startAnimation();
                        }
                    });
                }
            }
        }
    }

}

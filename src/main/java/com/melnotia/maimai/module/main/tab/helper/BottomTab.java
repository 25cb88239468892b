/*
 * Describes each bottom navigation tab as an enum constant holding a type code, a title string,
 * icons for day, night and selected states, an animation asset, a fragment class and a tag. There
 * are two sets of tabs. The plain constants name Lottie JSON assets, and the constants ending in 1
 * name SVGA files. getShowTabs and getShowTabs1 each pick three tabs (live, message, personal)
 * from their own set. BottomNavBarView reads these fields to build its items and writes parsed
 * animations back into composition and svgaVideoEntity. Because each enum constant is a single
 * instance, those cached animations are shared by every user of the constant.
 */
package com.melnotia.maimai.module.main.tab.helper;

import com.airbnb.lottie.LottieComposition;
import com.dallevex.keke.R;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.maimai.module.conversation.TabConversationFragment;
import com.melnotia.maimai.module.main.HomeTabsFragment;
import com.melnotia.maimai.module.main.home2.voice.record.VoiceRecorderFragment;
import com.melnotia.maimai.module.tablive.TabLiveFragment;
import com.melnotia.maimai.mine.MineFragment;

import java.util.ArrayList;
import java.util.List;

public enum BottomTab {
    /**
     * Each plain constant and its suffixed twin share the same type code, fragment class and tag,
     * and differ only in drawables and the animation asset.
     */
    HomeTab(0, R.string.voice, R.drawable.ic_home_buttum_home,
            R.drawable.ic_home_bottom_home_night, R.drawable.ic_home_buttum_home_select,
            "lottie/voice.json", HomeTabsFragment.class,
            "HomeFragment2"),
    LiveTab(1, R.string.tab_name_Live, R.drawable.ic_home_buttum_live,
            R.drawable.ic_home_bottom_live_night, R.drawable.ic_home_buttum_live_select,
            "lottie/live.json",
            TabLiveFragment.class, "TabLiveFragment"),
    /**
     * Recorder tabs use the six-argument constructor, so titleResId stays 0 and lottieFileName
     * stays null. The bar hides their title, and with no file name it shows the static selected
     * icon instead of animating. This recorder uses one drawable for all three states, while
     * RecorderTab1 has a separate selected image.
     */
    RecorderTab(2, R.drawable.ic_home_bottom_recorder, R.drawable.ic_home_bottom_recorder,
            R.drawable.ic_home_bottom_recorder,
            VoiceRecorderFragment.class, "TabVoiceRecorderFragment"),

    MessageTab(3, R.string.tab_name_msg, R.drawable.ic_home_buttum_msg,
            R.drawable.ic_home_bottom_msg_night, R.drawable.ic_home_buttum_msg_select,
            "lottie/message.json",
            TabConversationFragment.class, "TabConversationFragment"),
    PersonalTab(4, R.string.tab_name_personal, R.drawable.ic_home_buttum_personal,
            R.drawable.ic_home_bottom_personal_night, R.drawable.ic_home_buttum_personal_select,
            "lottie/me.json",
            MineFragment.class, "MineFragment"),

    HomeTab1(0, R.string.voice, R.drawable.ic_home_buttum_home1, R.drawable.ic_home_buttum_home1,
            R.drawable.ic_home_buttum_home1_select,
            "lottie/voice1.svga", HomeTabsFragment.class,
            "HomeFragment2"),
    LiveTab1(1, R.string.tab_name_Live, R.drawable.ic_home_buttum_live1, R.drawable.ic_home_buttum_live1,
            R.drawable.ic_home_buttum_live1_select,
            "lottie/live1.svga",
            TabLiveFragment.class, "TabLiveFragment"),
    RecorderTab1(2, R.drawable.ic_home_bottom_recorder1, R.drawable.ic_home_bottom_recorder1,
            R.drawable.ic_home_bottom_recorder1_select,
            VoiceRecorderFragment.class, "TabVoiceRecorderFragment"),

    MessageTab1(3, R.string.tab_name_msg, R.drawable.ic_home_buttum_msg1,
            R.drawable.ic_home_buttum_msg1, R.drawable.ic_home_buttum_msg1_select,
            "lottie/message1.svga",
            TabConversationFragment.class, "TabConversationFragment"),
    PersonalTab1(4, R.string.tab_name_personal, R.drawable.ic_home_buttum_personal1,
            R.drawable.ic_home_buttum_personal1, R.drawable.ic_home_buttum_personal1_select,
            "lottie/me1.svga",
            MineFragment.class, "MineFragment");
    /**
     * Values stored in each constant's type field; BottomNavBarView compares against them to find
     * the recorder, voice and live tabs.
     */
    public static final int TYPE_VOICE = 0;
    public static final int TYPE_LIVE = 1;
    public static final int TYPE_RECORDER = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_PERSONAL = 4;

    /**
     * Only type is final; the other fields are public and writable, and any change to them is seen
     * everywhere that constant is used.
     */
    public final int type;
    public int titleResId;
    public int iconResId;
    public int iconResIdNight;
    public int iconResIdSelected;
    public Class fragmentClass;
    public String tag;
    public String lottieFileName;
    /**
     * Animation caches filled by BottomNavBarView's preload or on first play; null means not
     * loaded yet, and the bar then loads the asset by its file name.
     */
    public LottieComposition composition;
    public SVGAVideoEntity svgaVideoEntity;

    BottomTab(int type, int titleResId, int iconResId, int iconResIdNight, int iconResIdSelected, String lottieFileName, Class fragmentClass,
              String tag) {
        this.type = type;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.iconResIdNight = iconResIdNight;
        this.iconResIdSelected = iconResIdSelected;
        this.fragmentClass = fragmentClass;
        this.tag = tag;
        this.lottieFileName = lottieFileName;
    }

    BottomTab(int type, int iconResId, int iconResIdNight, int iconResIdSelected, Class fragmentClass, String tag) {
        this.type = type;
        this.iconResId = iconResId;
        this.iconResIdNight = iconResIdNight;
        this.iconResIdSelected = iconResIdSelected;
        this.fragmentClass = fragmentClass;
        this.tag = tag;
    }

    /**
     * Builds a new list on each call, so a caller can change it without affecting others. The list
     * order (live, message, personal) becomes the left-to-right child order in the bar, and
     * HomeTab and RecorderTab are not in it.
     */
    public static List<BottomTab> getShowTabs() {
        List<BottomTab> tabs = new ArrayList<>();
        tabs.add(LiveTab);
        tabs.add(MessageTab);
        tabs.add(PersonalTab);
        return tabs;
    }

    /**
     * Same three tabs from the suffixed set, whose assets BottomNavBarView decodes as SVGA when
     * tabMode is MODE_VOICE.
     */
    public static List<BottomTab> getShowTabs1() {
        List<BottomTab> tabs = new ArrayList<>();
        tabs.add(LiveTab1);
        tabs.add(MessageTab1);
        tabs.add(PersonalTab1);
        return tabs;
    }
}

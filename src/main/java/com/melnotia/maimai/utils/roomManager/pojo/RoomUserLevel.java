/*
 * Holds a user's rich-level and charm display data, derived from two integers. LevelFactory.create
 * stores the raw values, and applyLevels maps each one through fixed range tables to a tier enum,
 * a step within that tier, and string, color and drawable resource ids. The one-sided factories
 * pass 0 for the missing value, and 0 maps to the None tier.
 */
package com.melnotia.maimai.utils.roomManager.pojo;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.res.util.ResourceUtils;

import tv.master.common.R;

/**
 * 用户的房间内等级
 */
public class RoomUserLevel {
    /**
     * 富豪等级value
     */
    public int richLevel;
    /**
     * 富豪等级type
     */
    public ERichLevel richLevelType;
    /**
     * 富豪等级阶
     */
    public int richLevelStep;
    /**
     * 富豪等级称号
     */
    public int richLevelTitle;
    /**
     * 富豪等级进房间气泡
     */
    public int richLevelEnterAnim;
    /**
     * 富豪等级颜色
     */
    public int richLevelColor;
    /**
     * 魅力值
     */
    public int charmValue;
    /**
     * 魅力值等级type
     */
    public ECharmLevel charmLevelType;
    /**
     * 魅力等级阶
     */
    public int charmLevelStep;
    /**
     * 魅力等级图标
     */
    public int charmLevelIcon;
    /**
     * 魅力等级颜色
     */
    public int charmLevelColor;



    /**
     * Every factory path ends in create, so the derived fields are always computed from the two
     * raw values.
     */
    public static class LevelFactory {

        /**
         * Reads the user's iRichLevel and iCharmLevel; user must not be null.
         */
        public static RoomUserLevel fromUserInfo(RoomUserInfo user){
            return create(user.iRichLevel, user.iCharmLevel);
        }

        /**
         * The charm side is 0, so the charm fields come out as None with icon and color 0.
         */
        public static RoomUserLevel fromRichValue(int richLevel){
            return create(richLevel, 0);
        }

        /**
         * The rich side is 0, so the rich tier is None, but the title still resolves to
         * richlevel_1.
         */
        public static RoomUserLevel fromCharmValue(int charm){
            return create(0, charm);
        }

        /**
         * applyLevels sets every derived field on each branch, so the returned object has none
         * left at its default by omission.
         */
        public static RoomUserLevel create(int iRichLevel, int iCharmValue) {
            RoomUserLevel level = new RoomUserLevel();
            level.richLevel = iRichLevel;
            level.charmValue = iCharmValue;
            applyLevels(level);
            return level;
        }

        /**
         * In each rich tier, the step is the level minus the last level of the previous tier; for
         * example, 16 falls in 14..19 (Guo) and gets step 16 - 13 = 3.
         */
        private static void applyLevels(RoomUserLevel level) {
            int richLevelValue = level.richLevel;
            int charmLevelValue = level.charmValue;
            //富豪称号文案
            if (richLevelValue >= 1 && richLevelValue < 40){
                // Levels 1..39 pick the string named after the level, so 7 gives richlevel_7.
                // Levels of 40 and above share richlevel_40, and 0 or a negative level falls back
                // to richlevel_1.
                level.richLevelTitle = ResourceUtils.getResourceId("richlevel_" + richLevelValue);
            } else if (richLevelValue >= 40) {
                level.richLevelTitle = ResourceUtils.getResourceId("richlevel_40");
            } else {
                level.richLevelTitle = ResourceUtils.getResourceId("richlevel_1");
            }

            // The tiers 1..2, 3..4, 5..7 and 8..10 have no enter animation (0); from 11 upward,
            // each tier has its own enter/exit drawable.
            if (richLevelValue >= 1 && richLevelValue <= 2) {
                level.richLevelType = ERichLevel.richLevel_Fu;
                level.richLevelEnterAnim = 0;
                level.richLevelColor = R.color.fu;
                level.richLevelStep = richLevelValue;
            } else if (richLevelValue >= 3 && richLevelValue <= 4) {
                level.richLevelType = ERichLevel.richLevel_Zi;
                level.richLevelEnterAnim = 0;
                level.richLevelColor = R.color.zi;
                level.richLevelStep = richLevelValue - 2;
            } else if (richLevelValue >= 5 && richLevelValue <= 7) {
                level.richLevelType = ERichLevel.richLevel_Bo;
                level.richLevelEnterAnim = 0;
                level.richLevelColor = R.color.bo;
                level.richLevelStep = richLevelValue - 4;
            } else if (richLevelValue >= 8 && richLevelValue <= 10) {
                level.richLevelType = ERichLevel.richLevel_gong;
                level.richLevelEnterAnim = 0;
                level.richLevelColor = R.color.gong;
                level.richLevelStep = richLevelValue - 7;
            } else if (richLevelValue >= 11 && richLevelValue <= 13) {
                level.richLevelType = ERichLevel.richLevel_Jun;
                level.richLevelEnterAnim = R.drawable.background_special_enter_exit_jun;
                level.richLevelColor = R.color.jun;
                level.richLevelStep = richLevelValue - 10;
            } else if (richLevelValue >= 14 && richLevelValue <= 19) {
                level.richLevelType = ERichLevel.richLevel_Guo;
                level.richLevelEnterAnim =  R.drawable.background_special_enter_exit_guo;
                level.richLevelColor = R.color.guo;
                level.richLevelStep = richLevelValue - 13;
            } else if (richLevelValue >= 20 && richLevelValue <= 23) {
                level.richLevelType = ERichLevel.richLevel_Di;
                level.richLevelEnterAnim =  R.drawable.background_special_enter_exit_di;
                level.richLevelColor = R.color.di;
                level.richLevelStep = richLevelValue - 19;
            } else if (richLevelValue >= 24 && richLevelValue <= 30) {
                level.richLevelType = ERichLevel.richLevel_Tian;
                level.richLevelEnterAnim =  R.drawable.background_special_enter_exit_tian;
                level.richLevelColor = R.color.tian;
                level.richLevelStep = richLevelValue - 23;
            } else if (richLevelValue >= 31 && richLevelValue <= 35) {
                level.richLevelType = ERichLevel.richLevel_Chuang;
                level.richLevelEnterAnim =  R.drawable.background_special_enter_exit_chuang;
                level.richLevelColor = R.color.chuang;
                level.richLevelStep = richLevelValue - 30;
            } else if (richLevelValue >= 36 && richLevelValue <= 40) {
                level.richLevelType = ERichLevel.richLevel_Zun;
                level.richLevelEnterAnim =  R.drawable.background_special_enter_exit_zun;
                level.richLevelColor = R.color.zun;
                level.richLevelStep = richLevelValue - 35;
            } else if (richLevelValue >= 41) {
                // Above 40 the top tier is kept and the step is pinned at 5, the largest step Zun
                // reaches within 36..40.
                level.richLevelType = ERichLevel.richLevel_Zun;
                level.richLevelEnterAnim = R.drawable.background_special_enter_exit_zun;
                level.richLevelColor = R.color.zun;
                level.richLevelStep = 5;
            } else {
                // Zero or negative levels get the None tier, no animation and step 0, but the
                // color is still the first tier's color.
                level.richLevelType = ERichLevel.richLevel_None;
                level.richLevelEnterAnim = 0;
                level.richLevelColor = R.color.fu;
                level.richLevelStep = 0;
            }


            // Charm uses four tiers of ten values each, with the step counted from the tier's
            // start; for example, 27 falls in 21..30 (AiXin) and gets step 27 - 20 = 7.
            if (charmLevelValue >= 1 && charmLevelValue <= 10) {
                level.charmLevelType = ECharmLevel.charmLevel_SiYeCao;
                level.charmLevelIcon =  R.drawable.charmlevel_1;
                level.charmLevelColor = R.color.siyecao;
                level.charmLevelStep = charmLevelValue;
            } else if (charmLevelValue >= 11 && charmLevelValue <= 20) {
                level.charmLevelType = ECharmLevel.charmLevel_ShuiDi;
                level.charmLevelIcon =  R.drawable.charmlevel_2;
                level.charmLevelColor = R.color.shuidi;
                level.charmLevelStep = charmLevelValue - 10;
            } else if (charmLevelValue >= 21 && charmLevelValue <= 30) {
                level.charmLevelType = ECharmLevel.charmLevel_AiXin;
                level.charmLevelIcon =  R.drawable.charmlevel_3;
                level.charmLevelColor = R.color.aixin;
                level.charmLevelStep = charmLevelValue - 20;
            } else if (charmLevelValue >= 31 && charmLevelValue <= 40) {
                level.charmLevelType = ECharmLevel.charmLevel_ZuanShi;
                level.charmLevelIcon =  R.drawable.charmlevel_4;
                level.charmLevelColor = R.color.zuanshi;
                level.charmLevelStep = charmLevelValue - 30;
            } else if (charmLevelValue >= 41) {
                // Values above 40 stay in the ZuanShi tier, with the step capped at 10.
                level.charmLevelType = ECharmLevel.charmLevel_ZuanShi;
                level.charmLevelIcon =  R.drawable.charmlevel_4;
                level.charmLevelColor = R.color.zuanshi;
                level.charmLevelStep = 10;
            } else {
                // For zero or negative charm, icon and color are 0 rather than any resource id.
                level.charmLevelType = ECharmLevel.charmLevel_None;
                level.charmLevelIcon = 0;
                level.charmLevelColor = 0;
                level.charmLevelStep = 0;
            }
        }
    }

}

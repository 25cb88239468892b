package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.Utils;

/**
 * The step the user has reached in the new-user room guide, kept in the preferences.
 */
public class GuideUtils {

    private static final String KEY_GUIDE_STEP = "guide_step";

    public static void setStep(int step) {
        SpUtils.putInt(Utils.getApp(), KEY_GUIDE_STEP, step);
    }
}

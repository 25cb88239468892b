package com.melnotia.appupdate.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;

/**
 * Version names are dotted numbers, such as "1.2.10".
 */
public class VersionChecker {

    public static boolean isValid(String version) {
        return !TextUtils.isEmpty(version) && version.trim().matches("\\d+(\\.\\d+)*");
    }

    /**
     * True when the version is valid and newer than the installed one. Parts are compared as
     * numbers, a missing part counts as 0; an installed version without a valid name counts as 0.
     */
    public static boolean needsUpdate(String version) {
        if (!isValid(version)) {
            return false;
        }
        String current = AppUtils.getAppVersionName();
        if (!isValid(current)) {
            current = "0";
        }
        return compare(version.trim(), current.trim()) > 0;
    }

    private static int compare(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            long partA = i < partsA.length ? Long.parseLong(partsA[i]) : 0;
            long partB = i < partsB.length ? Long.parseLong(partsB[i]) : 0;
            if (partA != partB) {
                return partA > partB ? 1 : -1;
            }
        }
        return 0;
    }
}

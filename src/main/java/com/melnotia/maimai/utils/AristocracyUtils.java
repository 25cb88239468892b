package com.melnotia.maimai.utils;

import com.melnotia.maimai.ServerConfig;

/**
 * Aristocracy levels (0 = none, 1 = knight, 2 = baron, higher ranks above) and the aristocracy
 * page.
 */
public class AristocracyUtils {

    private static final int LEVEL_KNIGHT = 1;
    private static final int LEVEL_BARON = 2;

    /**
     * Any aristocracy level.
     */
    public static boolean isAristocrat(int level) {
        return level > 0;
    }

    /**
     * Baron or higher, e.g. for locking a room.
     */
    public static boolean isAtLeastBaron(int level) {
        return level >= LEVEL_BARON;
    }

    /**
     * Pictures in room chat need knight or higher.
     */
    public static boolean canSendRoomImage(int level) {
        return level >= LEVEL_KNIGHT;
    }

    public static String getAristocracyUrl() {
        return ServerConfig.UrlConstants.maimaiAristocracyUrl;
    }

    /**
     * The aristocracy page, told where it was opened from (e.g. 1 room image, 2 room lock or
     * poster, 3 gift panel).
     */
    public static String getAristocracyUrl(int from) {
        String url = getAristocracyUrl();
        return url + (url.contains("?") ? "&" : "?") + "from=" + from;
    }
}

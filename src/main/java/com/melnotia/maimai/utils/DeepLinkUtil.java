package com.melnotia.maimai.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.launch.SplashActivity;

/**
 * The app's links.
 * <ul>
 * <li>Deep links: {@code kito://room/<roomId>} opens a room (a room's id is its owner's uid); id 0
 * opens the home screen.</li>
 * <li>Room links in chat and in the "url" extra of the home screen: ROOM_PREFIX plus the room
 * id, the h5 room address.</li>
 * </ul>
 * A room link that arrives before login is kept in roomUrlCache, which the home screen uses once
 * the user is in.
 */
public class DeepLinkUtil {

    private static final String SCHEME = "kito";
    private static final String HOST_ROOM = "room";

    /** The h5 room address; a room link is this plus the room id. */
    public static final String ROOM_PREFIX = ServerConfig.UrlConstants.h5JumpRoomUrl;

    /** Content of the system chat message that offers to invite friends. */
    public static final String INVITE_CONTENT = "Enjoy the room with your friends! ";

    /** A room link (ROOM_PREFIX + id) received while logged out, or "". */
    public static String roomUrlCache = "";

    /** When roomUrlCache was set, in milliseconds. */
    public static long roomUrlCacheTime;

    public static Uri buildUri(long roomId) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST_ROOM).appendPath(String.valueOf(roomId)).build();
    }

    public static boolean isDeepLink(Uri uri) {
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Opens what a deep link points to. A room link with an id above 0 goes to the home screen,
     * which offers to enter the room; without a login the link is cached and the launch screen
     * (login) opens. Id 0 opens the home screen or, logged out, the launch screen. Returns false,
     * doing nothing, for null or any other link.
     */
    public static boolean openDeepLink(Context context, Uri uri) {
        if (context == null || !isDeepLink(uri)) {
            return false;
        }
        if (!HOST_ROOM.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        String roomUrl = null;
        long roomId = parseId(uri.getLastPathSegment());
        if (roomId > 0) {
            roomUrl = ROOM_PREFIX + roomId;
        }

        if (UserInfoHelper.isLoggedIn()) {
            ActivityLauncher.startHomePage(context, 0, roomUrl);
        } else {
            if (roomUrl != null) {
                roomUrlCache = roomUrl;
                roomUrlCacheTime = System.currentTimeMillis();
            }
            // The launch screen itself goes on to login after this call.
            if (context.getClass() != SplashActivity.class) {
                Intent intent = new Intent(context, SplashActivity.class);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
        return true;
    }

    /**
     * The room link inside a chat text, from ROOM_PREFIX to the end (e.g. "Tom is in
     * https://h5/room/123" gives "https://h5/room/123"); a text without one is returned as is.
     */
    public static String extractRoomId(String content) {
        if (content == null) {
            return "";
        }
        int index = content.indexOf(ROOM_PREFIX);
        return index >= 0 ? content.substring(index).trim() : content;
    }

    private static long parseId(String text) {
        if (TextUtils.isEmpty(text) || !StringUtils.isNumeric(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

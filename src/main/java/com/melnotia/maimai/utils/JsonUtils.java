package com.melnotia.maimai.utils;

import android.support.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.net.model.home.HomeRoomListEntry;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON conversion through one shared Gson, the MD5 digest used for cache keys and tokens, and
 * the cached home room lists.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    private static final String ROOM_CACHE_KEY = "Key_Home_Room_List_";

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for null or malformed input instead of throwing.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the top-level members of a JSON object. Strings, numbers and booleans come back as
     * their text (so {"roomid":123} gives "123"), null as null, and nested objects or arrays as
     * their JSON text. Anything that is not a JSON object gives an empty map.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        JsonElement element;
        try {
            element = JsonParser.parseString(json);
        } catch (Exception e) {
            return map;
        }
        if (element == null || !element.isJsonObject()) {
            return map;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text; null gives null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                int v = b & 0xff;
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The last saved room list of a home tab, or null when none was saved.
     */
    @WorkerThread
    public static HomeRoomListEntry loadRoomCache(int homeType) {
        return CacheUtils.load(HomeRoomListEntry.class, ROOM_CACHE_KEY + homeType);
    }

    /**
     * Saves the list of a home tab, replacing the one saved before for that tab.
     */
    @WorkerThread
    public static void saveRoomCache(int homeType, HomeRoomListEntry entry) {
        if (entry == null) {
            return;
        }
        CacheUtils.save(entry, ROOM_CACHE_KEY + homeType);
    }
}

package com.melnotia.maimai.typecache;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a notify uri to the type its command JSON is parsed into. MessageDispatcher registers the
 * room and account notifies; other modules add their own uris. A later register for the same uri
 * replaces the earlier type.
 */
public final class TypeRegistry {
    private static final Map<Long, Type> types = new ConcurrentHashMap<>();

    private TypeRegistry() {
    }

    public static void register(long uri, Type type) {
        types.put(uri, type);
    }

    public static boolean contains(long uri) {
        return types.containsKey(uri);
    }

    /**
     * Returns null for a uri that was never registered.
     */
    public static Type get(long uri) {
        return types.get(uri);
    }
}

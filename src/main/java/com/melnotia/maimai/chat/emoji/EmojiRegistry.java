package com.melnotia.maimai.chat.emoji;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room expressions by id. Items enter through register; an unknown id gives null, and callers
 * then ignore the expression.
 */
public final class EmojiRegistry {
    private static final Map<Integer, EmojiItem> items = new ConcurrentHashMap<>();

    private EmojiRegistry() {
    }

    /**
     * A later item with the same emojiId replaces the earlier one.
     */
    public static void register(EmojiItem item) {
        if (item != null) {
            items.put(item.emojiId, item);
        }
    }

    public static EmojiItem findById(int emojiId) {
        return items.get(emojiId);
    }
}

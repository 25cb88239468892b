package com.melnotia.maimai.chat.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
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

    /**
     * Every registered item, ordered by emojiId.
     */
    public static List<EmojiItem> getAll() {
        List<EmojiItem> all = new ArrayList<>(items.values());
        Collections.sort(all, new Comparator<EmojiItem>() {
            @Override
            public int compare(EmojiItem a, EmojiItem b) {
                return a.emojiId < b.emojiId ? -1 : (a.emojiId == b.emojiId ? 0 : 1);
            }
        });
        return all;
    }
}

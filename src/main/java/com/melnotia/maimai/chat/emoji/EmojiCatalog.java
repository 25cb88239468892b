package com.melnotia.maimai.chat.emoji;

import com.dallevex.keke.R;

/**
 * The room's expressions, registered when the app starts: a plain smile (two frames) and the
 * dice game, whose six faces are picked by the server's 1 to 6 (type 1: resIds[randNum - 1]).
 */
public final class EmojiCatalog {
    public static final int SMILE = 1;
    public static final int DICE = 2;
    /**
     * The dice's EGameType code, as the server knows it.
     */
    public static final int GAME_DICE = 1;

    private EmojiCatalog() {
    }

    public static void register() {
        EmojiRegistry.register(new EmojiItem(SMILE, 0, 0,
                new int[]{R.drawable.emoji_smile_1, R.drawable.emoji_smile_2}));
        EmojiRegistry.register(new EmojiItem(DICE, GAME_DICE, 1,
                new int[]{R.drawable.emoji_dice_1, R.drawable.emoji_dice_2, R.drawable.emoji_dice_3,
                        R.drawable.emoji_dice_4, R.drawable.emoji_dice_5, R.drawable.emoji_dice_6}));
    }
}

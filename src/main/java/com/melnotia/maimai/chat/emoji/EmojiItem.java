package com.melnotia.maimai.chat.emoji;

/**
 * One room expression (emoji) or emoji game such as dice. emojiId is the id sent to and received
 * from the server; gameType is the EGameType value of a game emoji (0 for a plain expression);
 * type selects how the server's random number picks a frame from resIds (0 for a plain expression,
 * see ChatMessageFactory.resolveEmojiId); resIds are the drawable frames.
 */
public class EmojiItem {
    public int emojiId;
    public int gameType;
    public int type;
    public int[] resIds;

    public EmojiItem(int emojiId, int gameType, int type, int[] resIds) {
        this.emojiId = emojiId;
        this.gameType = gameType;
        this.type = type;
        this.resIds = resIds;
    }
}

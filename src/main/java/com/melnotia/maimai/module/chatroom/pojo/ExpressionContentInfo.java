package com.melnotia.maimai.module.chatroom.pojo;

/**
 * The JSON content of an emoji chat line (eType 4): the emoji and the server's random number.
 */
public class ExpressionContentInfo {
    private int emojiId;
    private int randNum;

    public int getEmojiId() {
        return emojiId;
    }

    public int getRandNum() {
        return randNum;
    }
}

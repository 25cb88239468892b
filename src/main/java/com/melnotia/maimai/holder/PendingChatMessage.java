/*
 * Holds one ChatMessage in a public field the constructor sets.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.im.ChatMessage;

public class PendingChatMessage {
    public ChatMessage message;

    public PendingChatMessage(ChatMessage msg) {
        this.message = msg;
    }
}

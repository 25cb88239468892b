/*
 * Wraps one ChatMessage in a public field assigned by the constructor.
 */
package com.melnotia.maimai.holder;

import com.melnotia.maimai.net.model.im.ChatMessage;

public class FailedChatMessage {
    public ChatMessage message;

    public FailedChatMessage(ChatMessage msg) {
        this.message = msg;
    }
}

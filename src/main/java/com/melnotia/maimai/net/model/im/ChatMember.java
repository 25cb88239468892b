package com.melnotia.maimai.net.model.im;

/**
 * A member of a chat (/chat/members).
 */
public class ChatMember {

}

package com.melnotia.maimai.net.model.im;

/**
 * A member of a chat (/chat/members). No caller reads a field of it.
 */
public class ChatMember {

}

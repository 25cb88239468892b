package com.melnotia.maimai.net.model.faq;

/**
 * A FAQ chat row. No caller reads a field of it.
 */
public class FaqChatItem {

}

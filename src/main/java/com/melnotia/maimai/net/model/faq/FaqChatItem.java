package com.melnotia.maimai.net.model.faq;

/**
 * A FAQ chat row.
 */
public class FaqChatItem {

}

package com.melnotia.maimai.net.model.faq;

/**
 * A FAQ category. No caller reads a field of it.
 */
public class FaqCategory {

}

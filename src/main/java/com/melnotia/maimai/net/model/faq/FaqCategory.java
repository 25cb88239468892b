package com.melnotia.maimai.net.model.faq;

/**
 * A FAQ category.
 */
public class FaqCategory {

}

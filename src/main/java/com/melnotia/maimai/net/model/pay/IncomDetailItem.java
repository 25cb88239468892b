package com.melnotia.maimai.net.model.pay;

/**
 * Reply of an income row. No caller reads a field of it.
 */
public class IncomDetailItem {

}

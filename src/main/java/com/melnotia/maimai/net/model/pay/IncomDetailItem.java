package com.melnotia.maimai.net.model.pay;

/**
 * Reply of an income row.
 */
public class IncomDetailItem {

}

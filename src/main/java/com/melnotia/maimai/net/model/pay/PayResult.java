package com.melnotia.maimai.net.model.pay;

/**
 * The server's answer to an order: statusCode CODE_SUCCESS / CODE_FAIL / CODE_PENDING.
 */
public class PayResult {
    public String statusCode;
    public String appOrderId;
}

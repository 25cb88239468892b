package com.melnotia.maimai.net.model.pay;

/**
 * A Google Play purchase as the server verifies it: the original JSON and its signature.
 */
public class GoogleProdInfo {
    public String purchaseData;
    public String signature;
}

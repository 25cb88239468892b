package com.melnotia.maimai.net.model;

/**
 * The user's gold balance (/wallet/wallet/acquire).
 */
public class WalletInfo {
    private long amount;

    public long getAmount() {
        return amount;
    }
}

package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/wallet/detail.
 */
public class WalletDetailList {

}

package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/wallet/detail. No caller reads a field of it.
 */
public class WalletDetailList {

}

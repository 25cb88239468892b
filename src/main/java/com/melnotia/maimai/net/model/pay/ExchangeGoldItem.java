package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/exchange/exchangeInfo.
 */
public class ExchangeGoldItem {

}

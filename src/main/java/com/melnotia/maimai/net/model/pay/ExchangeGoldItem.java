package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/exchange/exchangeInfo. No caller reads a field of it.
 */
public class ExchangeGoldItem {

}

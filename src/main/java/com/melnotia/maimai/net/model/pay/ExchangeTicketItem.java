package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/exchange/ticket/info. No caller reads a field of it.
 */
public class ExchangeTicketItem {

}

package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/exchange/ticket/info.
 */
public class ExchangeTicketItem {

}

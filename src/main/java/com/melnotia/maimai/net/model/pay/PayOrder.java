/*
 * Recharge order data: who pays, how much in which unit, by what method, for which product, and
 * the resulting order id.
 */
package com.melnotia.maimai.net.model.pay;

/**
 * A recharge order sent to /wallet/pay/order/v2.
 */
public class PayOrder {
    public long uid;
    public int amount;
    public String unit;
    public String payMethod;
    public String chId;
    public long prodId;
    public RechargeProductsItem item;
    public String sku;
    public String orderId;
}

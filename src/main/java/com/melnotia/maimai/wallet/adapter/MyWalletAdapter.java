/*
 * Binds each recharge product to one row of item_mywallet_product, filling its name, description
 * and a price in US dollars.
 */
package com.melnotia.maimai.wallet.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.wallet.R;

import java.util.Locale;

/**
 * The wallet's recharge products: name, description and price. The cost is in cents, e.g. 499
 * shows as 4.99.
 */
public class MyWalletAdapter extends BaseQuickAdapter<RechargeProductsItem, BaseViewHolder> {

    public MyWalletAdapter() {
        // Every row inflates this single layout, and convert fills its three text views.
        super(R.layout.item_mywallet_product);
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeProductsItem item) {
        helper.setText(R.id.tv_mywallet_product_name, item.getProductName());
        helper.setText(R.id.tv_mywallet_product_desc, item.getProductDesc());
        // The division by 100f turns cents into dollars, and %.2f rounds to two places. Locale.US
        // keeps a dot as the decimal separator, so a cost of 1999 shows as "US$ 19.99".
        helper.setText(R.id.tv_mywallet_product_price, String.format(Locale.US, "US$ %.2f", item.getCost() / 100f));
    }
}

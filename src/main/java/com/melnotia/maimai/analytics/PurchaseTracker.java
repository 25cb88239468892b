/*
 * Records a completed in-app purchase: it logs the details locally, then reports a Branch PURCHASE
 * event whose single content item describes the product bought.
 */
package com.melnotia.maimai.analytics;

import android.content.Context;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchContentSchema;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.CurrencyType;
import io.branch.referral.util.ProductCategory;

import com.melnotia.log.Logger;

public class PurchaseTracker {
    public static void logPurchase(Context context, String name, String desc, String tranId, double price, String sku) {
        // 日志
        Logger.log("==logPurchase== name=%s desc=%s tranId=%s price=%s sku=%s", name, desc, tranId, price, sku);
        // The same message goes out at both the log and debug levels.
        Logger.debug("==logPurchase== name=%s desc=%s tranId=%s price=%s sku=%s", name, desc, tranId, price, sku);

        // 上报Branch
        BranchUniversalObject buo = new BranchUniversalObject().setCanonicalIdentifier(tranId).setCanonicalUrl("www.voicely.example").setTitle(name).setContentMetadata(
                new ContentMetadata()
                        .setPrice(price, CurrencyType.USD).setProductBrand("voicely")
                        .setProductCategory(ProductCategory.ARTS_AND_ENTERTAINMENT)
                        .setProductName(name)
                        .setProductCondition(ContentMetadata.CONDITION.EXCELLENT)
                        .setQuantity(1.0)
                        .setSku(sku)
                        .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)
        );

        // The transaction id is both the content item's canonical identifier and the event's
        // transaction id. The price is recorded in USD as the item price and as revenue, with
        // quantity 1 and zero shipping, so one call counts as one unit at that price.
        new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE).setCurrency(CurrencyType.USD)
                .setDescription(desc)
                .setShipping(0)
                .setRevenue(price)
                .setTransactionID(tranId)
                .addContentItems(buo).logEvent(context);
    }
}

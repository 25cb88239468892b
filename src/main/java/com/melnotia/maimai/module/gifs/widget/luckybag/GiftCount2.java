/*
 * Pairs a gift with a summed count, and equality compares gifts. fromGiftId therefore builds an
 * id-only probe for list lookups.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.support.annotation.Nullable;

import com.melnotia.maimai.net.model.Gift;

class GiftCount2 {
    public int count;
    public Gift gift;

    public GiftCount2() {
    }

    private GiftCount2(int giftId) {
        this.gift = new Gift(giftId);
    }

    public static GiftCount2 fromGiftId(int giftId) {
        return new GiftCount2(giftId);
    }

    @Override
    public boolean equals(@Nullable Object object) {
        // An entry with a null gift equals only itself.
        return (object instanceof GiftCount2)
                && this.gift != null
                && this.gift.equals(((GiftCount2) object).gift)
                || super.equals(object);
    }
}

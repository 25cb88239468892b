/*
 * Holds the list of head frames behind a getter only; it has no setter.
 */
package com.melnotia.maimai.net.model.headwear;

import java.util.List;

/**
 * The head frame list (/wallet/headFrame/listConf).
 */
public class HeadWearEntry {
    private List<HeadWearItemInfo> heads;

    public List<HeadWearItemInfo> getHeads() {
        return heads;
    }
}

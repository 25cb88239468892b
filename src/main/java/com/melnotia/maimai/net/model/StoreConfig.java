/*
 * Holds the store's chat bubble and mount lists as public fields read directly.
 */
package com.melnotia.maimai.net.model;

import java.util.List;

/**
 * The store config (/config/store/config/list).
 */
public class StoreConfig {
    public List<ChatBubble> chatBubbleList;
    public List<HorseInfo> horseList;
}

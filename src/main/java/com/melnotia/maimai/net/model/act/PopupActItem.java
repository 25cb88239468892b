package com.melnotia.maimai.net.model.act;

import java.io.Serializable;

/**
 * An activity popup of /config/activity/popups/list: its picture and the page a tap opens.
 */
public class PopupActItem implements Serializable {
    public String imageUrl;
    public String linkUrl;
}

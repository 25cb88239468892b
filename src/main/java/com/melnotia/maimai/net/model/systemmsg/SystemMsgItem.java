/*
 * Read-only system message: every field is private and exposed only through getters, with no
 * setters and no constructor that takes values, so callers cannot change an item.
 */
package com.melnotia.maimai.net.model.systemmsg;

/**
 * A system message: plain text, or an image-text card (cover, title, url).
 */
public class SystemMsgItem {
    private long pushTime;
    private long receiveId;
    /**
     * When true the item is shown as a card built from cover, title and url; otherwise content
     * carries the text.
     */
    private boolean imageText;
    private String title;
    private String content;
    private String cover;
    private String url;

    public long getPushTime() {
        return pushTime;
    }

    public long getReceiveId() {
        return receiveId;
    }

    public boolean isImageText() {
        return imageText;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}

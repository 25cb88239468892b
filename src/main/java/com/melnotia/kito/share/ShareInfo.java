package com.melnotia.kito.share;

import java.io.Serializable;

/**
 * What to share and where: type 1 Facebook, 3 WhatsApp, 0 not chosen yet (ShareFragment then
 * lets the user pick). Facebook takes the url, or else the cover image; WhatsApp the url as text.
 */
public class ShareInfo implements Serializable {

    private int type;
    private String url;
    private String cover;
    private String title;
    private String content;

    public ShareInfo() {
    }

    public ShareInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

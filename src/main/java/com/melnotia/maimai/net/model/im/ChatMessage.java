package com.melnotia.maimai.net.model.im;

import com.melnotia.maimai.UserInfoHelper;
import java.io.Serializable;

/**
 * A private chat message: type "TEXT" (content) or "IMG" (imageUrl / content), createTime in
 * ms, status 1 sending / 2 failed, ban when the server refused it.
 */
public class ChatMessage implements Serializable {
    public static final String TYPE_IMAGE = "IMG";

    private String mid;
    private String gid;
    private String type;
    private String content;
    private String imageUrl;
    private long createTime;
    private int status;
    private boolean ban;
    private Sender sender;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    /**
     * Sent by the logged-in user.
     */
    public boolean isSelf() {
        return sender != null && sender.getUid() == UserInfoHelper.getUid2();
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    /**
     * Messages are the same message when the server gave them the same mid; a message not yet
     * sent (no mid) equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessage)) return false;
        ChatMessage that = (ChatMessage) o;
        return mid != null && mid.equals(that.mid);
    }

    @Override
    public int hashCode() {
        return mid != null ? mid.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "ChatMessage{mid=" + mid + ", gid=" + gid + ", type=" + type + ", status=" + status + "}";
    }
}

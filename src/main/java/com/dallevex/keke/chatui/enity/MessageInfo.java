/*
 * Chat message model that carries text, image links, sender identity, gift data and sender and
 * receiver level data for chat rows. It can be Java-serialized or parceled. The Parcel path writes
 * a fixed sequence of fields in writeToParcel and reads the same sequence in the Parcel
 * constructor.
 */
package com.dallevex.keke.chatui.enity;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable, Parcelable {
    private int type;
    /**
     * ChatSimpleViewHolder binds nothing but the bubble when this is null. It also checks it for
     * the room deep-link prefix, the invite text and the two prompt strings.
     */
    private String content;
    /**
     * ChatSimpleViewHolder uses this field, not imgUrl, to decide on the underline and image
     * clicks.
     */
    private String imageUrl;
    private String msgId;
    private String nick;
    private String fromUser;
    private String toUser;
    private String imgUrl;
    private String giftName;
    /**
     * Zero unless set.
     */
    private int imgShowResId = 0;
    private int giftNum;
    /**
     * ChatSimpleViewHolder treats 0 as a system sender, and only uids above 0 open the user page
     * on an avatar tap.
     */
    private long uid;
    private int richLevel;
    private String aristocracyIcon;
    private int aristocracyLevel;
    private int charmLevel;
    private String avatar;
    /**
     * Key into the store's chat bubble cache. With no bubble cached for it, the row falls back to
     * a default bubble for aristocrats.
     */
    private long chatBubbleId;

    private int fromRichLevel;
    private String fromAristocracyIcon;
    private int fromAristocracyLevel;
    private int fromCharmLevel;


    private int toRichLevel;
    private String toAristocracyIcon;
    private int toAristocracyLevel;
    private int toCharmLevel;

    /**
     * Public fields. giftType is parceled last, but parentGiftId is not written, so after a Parcel
     * round trip it stays 0.
     */
    public int parentGiftId;
    public int giftType;

    /**
     * Icons shown by the row's level view. They are not written to the Parcel, so they are null
     * after unparceling.
     */
    public List<UserIconBean> displayTitles;

    public String getAristocracyIcon() {
        return aristocracyIcon;
    }

    public int getAristocracyLevel() {
        return aristocracyLevel;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public long getChatBubbleId() {
        return chatBubbleId;
    }

    public String getContent() {
        return content;
    }

    public String getFromAristocracyIcon() {
        return fromAristocracyIcon;
    }

    public int getFromAristocracyLevel() {
        return fromAristocracyLevel;
    }

    public int getFromCharmLevel() {
        return fromCharmLevel;
    }

    public int getFromRichLevel() {
        return fromRichLevel;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImgShowResId() {
        return imgShowResId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getNick() {
        return nick;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public String getToAristocracyIcon() {
        return toAristocracyIcon;
    }

    public int getToAristocracyLevel() {
        return toAristocracyLevel;
    }

    public int getToCharmLevel() {
        return toCharmLevel;
    }

    public int getToRichLevel() {
        return toRichLevel;
    }

    public String getToUser() {
        return toUser;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setAristocracyIcon(String aristocracyIcon) {
        this.aristocracyIcon = aristocracyIcon;
    }

    public void setAristocracyLevel(int aristocracyLevel) {
        this.aristocracyLevel = aristocracyLevel;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public void setChatBubbleId(long chatBubbleId) {
        this.chatBubbleId = chatBubbleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromAristocracyIcon(String fromAristocracyIcon) {
        this.fromAristocracyIcon = fromAristocracyIcon;
    }

    public void setFromAristocracyLevel(int fromAristocracyLevel) {
        this.fromAristocracyLevel = fromAristocracyLevel;
    }

    public void setFromCharmLevel(int fromCharmLevel) {
        this.fromCharmLevel = fromCharmLevel;
    }

    public void setFromRichLevel(int fromRichLevel) {
        this.fromRichLevel = fromRichLevel;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgShowResId(int imgShowResId) {
        this.imgShowResId = imgShowResId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setToAristocracyIcon(String toAristocracyIcon) {
        this.toAristocracyIcon = toAristocracyIcon;
    }

    public void setToAristocracyLevel(int toAristocracyLevel) {
        this.toAristocracyLevel = toAristocracyLevel;
    }

    public void setToCharmLevel(int toCharmLevel) {
        this.toCharmLevel = toCharmLevel;
    }

    public void setToRichLevel(int toRichLevel) {
        this.toRichLevel = toRichLevel;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is part of the format: the Parcel constructor must read the same types in this
     * sequence. Any new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeString(this.imageUrl);
        dest.writeString(this.msgId);
        dest.writeString(this.nick);
        dest.writeString(this.fromUser);
        dest.writeString(this.toUser);
        dest.writeString(this.imgUrl);
        // giftNum comes before giftName here, and the constructor reads them in the same order.
        dest.writeInt(this.giftNum);
        dest.writeString(this.giftName);
        dest.writeLong(this.uid);
        dest.writeInt(this.richLevel);
        dest.writeInt(this.charmLevel);
        dest.writeInt(this.aristocracyLevel);
        dest.writeString(this.aristocracyIcon);

        // The sender block and then the receiver block, each as rich, charm, aristocracy level and
        // icon, unlike the field declaration order.
        dest.writeInt(fromRichLevel);
        dest.writeInt(fromCharmLevel);
        dest.writeInt(fromAristocracyLevel);
        dest.writeString(fromAristocracyIcon);

        dest.writeInt(toRichLevel);
        dest.writeInt(toCharmLevel);
        dest.writeInt(toAristocracyLevel);
        dest.writeString(toAristocracyIcon);

        dest.writeInt(this.imgShowResId);
        dest.writeString(this.avatar);
        dest.writeLong(this.chatBubbleId);
        dest.writeInt(this.giftType);
    }

    public MessageInfo() {
    }

    /**
     * Mirrors writeToParcel field by field. Changing one without the other corrupts every value
     * read after the change.
     */
    protected MessageInfo(Parcel in) {
        this.type = in.readInt();
        this.content = in.readString();
        this.imageUrl = in.readString();
        this.msgId = in.readString();
        this.nick = in.readString();
        this.fromUser = in.readString();
        this.toUser = in.readString();
        this.imgUrl = in.readString();
        this.giftNum = in.readInt();
        this.giftName = in.readString();
        this.uid = in.readLong();
        this.richLevel = in.readInt();
        this.charmLevel = in.readInt();
        this.aristocracyLevel = in.readInt();
        this.aristocracyIcon = in.readString();

        this.fromRichLevel = in.readInt();
        this.fromCharmLevel = in.readInt();
        this.fromAristocracyLevel = in.readInt();
        this.fromAristocracyIcon = in.readString();

        this.toRichLevel = in.readInt();
        this.toCharmLevel = in.readInt();
        this.toAristocracyLevel = in.readInt();
        this.toAristocracyIcon = in.readString();

        this.imgShowResId = in.readInt();
        this.avatar = in.readString();
        this.chatBubbleId = in.readLong();
        this.giftType = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild messages and message arrays from a
     * Parcel.
     */
    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel source) {
            return new MessageInfo(source);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };
}

/*
 * Plain value holder for one chat bubble style: a goods id, four corner image strings, an Android
 * background string and a text colour. Only two, fiveAndroid and fontColor can be changed through
 * setters; the other fields have getters only.
 */
package com.melnotia.maimai.net.model;

/**
 * A chat bubble: the four corner images, the Android background and the text colour.
 */
public class ChatBubble {
    /**
     * A long, unlike the int gid that Gift uses for its ids.
     */
    private long goodsId;
    private String one;
    private String two;
    private String three;
    private String four;
    private String fiveAndroid;
    private String fontColor;

    public long getGoodsId() {
        return goodsId;
    }

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public String getThree() {
        return three;
    }

    public String getFour() {
        return four;
    }

    public String getFiveAndroid() {
        return fiveAndroid;
    }

    public void setFiveAndroid(String fiveAndroid) {
        this.fiveAndroid = fiveAndroid;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
}

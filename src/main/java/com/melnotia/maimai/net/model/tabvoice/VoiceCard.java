package com.melnotia.maimai.net.model.tabvoice;

/**
 * A prompt card of the voice recorder.
 */
public class VoiceCard {
    public String upBgColor;
    public String downBgColor;
    public String fontColor;
    public String title;
    public String content;
}

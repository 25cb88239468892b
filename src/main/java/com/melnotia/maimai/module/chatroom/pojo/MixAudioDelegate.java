package com.melnotia.maimai.module.chatroom.pojo;

/**
 * What the room's music bar (MixAudioControlView) asks of the room screen.
 */
public interface MixAudioDelegate {

    /** The bar was tapped: open the music page. */
    void onMixAudioClick();
}

package com.melnotia.maimai.module.chatroom;

/**
 * Events raised by the room's own controls for the room screen.
 */
public class RoomUiEvents {

    /**
     * Sets the local user's voice state (ErrorCodes.MIC_ON, MIC_BANNED or MIC_OFF).
     */
    public static class VoiceStateEvent {
        public int state;

        public VoiceStateEvent(int state) {
            this.state = state;
        }
    }

    /**
     * The sound quality button was pressed: the sound quality dialog opens.
     */
    public static class OpenAudioQualityEvent {
    }
}

package com.melnotia.maimai.user.clip;

/**
 * Events of the image clip step.
 */
public class ClipEvents {

    /**
     * A clipped image is ready; data holds its encoded bytes.
     */
    public static class ClipImageSuccessEvent {
        public byte[] data;

        public ClipImageSuccessEvent(byte[] data) {
            this.data = data;
        }
    }
}

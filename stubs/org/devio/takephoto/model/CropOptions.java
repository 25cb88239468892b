// Stand-in for the TakePhoto library (org.devio.takephoto, com.jph.takephoto:takephoto_library 4.1.0),
// which no Maven registry serves. Only the members the app calls, doing the work they need.
package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * How a picture is cropped: an aspect ratio (0 = free) and an output size in pixels (0 = as cut).
 * The stand-in always crops in process, as withOwnCrop asks.
 */
public class CropOptions implements Serializable {

    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private boolean withOwnCrop;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}

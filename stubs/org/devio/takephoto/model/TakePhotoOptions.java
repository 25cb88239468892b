// Stand-in for the TakePhoto library (org.devio.takephoto, com.jph.takephoto:takephoto_library 4.1.0),
// which no Maven registry serves. Only the members the app calls, doing the work they need.
package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * Whether camera pictures are turned upright from their EXIF orientation.
 */
public class TakePhotoOptions implements Serializable {

    private boolean correctImage;

    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}

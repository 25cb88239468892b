// Stand-in for the TakePhoto library (org.devio.takephoto, com.jph.takephoto:takephoto_library 4.1.0),
// which no Maven registry serves. Only the members the app calls, doing the work they need.
package org.devio.takephoto.model;

/**
 * The outcome of one take.
 */
public class TResult {

    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}

// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer): SVGAVideoEntity.
package com.opensource.svgaplayer;

/** A parsed SVGA movie: its version, view box, frame rate and frame count. */
public class SVGAVideoEntity {

    private final String version;
    private final double videoWidth;
    private final double videoHeight;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(String version, double videoWidth, double videoHeight, int fps, int frames) {
        this.version = version;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps;
        this.frames = frames;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}

// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer): SVGACallback.
package com.opensource.svgaplayer;

/** Told by an SVGAImageView how its animation runs. */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}

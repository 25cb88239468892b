// Stand-in for the TakePhoto library (org.devio.takephoto, com.jph.takephoto:takephoto_library 4.1.0),
// which no Maven registry serves. Only the members the app calls, doing the work they need.
package org.devio.takephoto.model;

/**
 * A picture that cannot be taken, read or cropped.
 */
public class TException extends Exception {

    public TException(String message) {
        super(message);
    }
}

// Stand-in for AndroidCountryPicker (sahooz, com.sahooz.library): ExceptionCallback.
package com.sahooz.library;

import java.io.IOException;

/** Told when the country list cannot be read. */
public interface ExceptionCallback {

    void onIOException(IOException e);
}

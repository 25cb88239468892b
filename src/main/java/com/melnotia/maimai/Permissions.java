/*
 * Groups Android manifest permission names into fixed arrays, so callers can request a related set
 * in one go. The sets overlap: `WRITE_EXTERNAL_STORAGE` and `RECORD_AUDIO` each appear in two
 * arrays.
 */
package com.melnotia.maimai;

import android.Manifest;

public class Permissions {
    public static final String[] phoneStoragePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] audioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String[] mediaPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
}

package com.melnotia.maimai.oss;

import com.melnotia.maimai.UserInfoHelper;

import java.util.Random;

/**
 * Names the objects the app uploads: "&lt;type&gt;/&lt;uid&gt;/&lt;millis&gt;_&lt;random&gt;", so each
 * upload gets a fresh key under its kind and its user. The type is the caller's upload kind (1
 * avatar, 3 album photo, 8 voice card, 9 H5 recording).
 */
public class FileNameGenerator {

    private static final Random random = new Random();

    public static String buildFilePath(int type) {
        return type + "/" + UserInfoHelper.getUid2() + "/" + System.currentTimeMillis() + "_"
                + Integer.toHexString(random.nextInt(0x100000));
    }
}

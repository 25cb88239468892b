/*
 * Builds the download and mix-music directory paths under the external storage root and keeps each
 * string after its first computation; the mix-music directory lies inside the download directory.
 */
package com.melnotia.maimai;

import android.os.Environment;

import com.melnotia.maimai.utils.StringUtils;

public class StoragePaths {

  public static final String downloadDirSuffix = "/keke/download";
  public static final String mixMusicDirSuffix = "/mixmusic";

  public static final String tmpSuffix = ".tmp";

  private static String downloadDirCache;
  private static String mixMusicDirCache;

  public static String getDownloadDir() {
    // Recomputed while the cached value is null or empty; once set, the same string is returned on
    // every call.
    if (StringUtils.isEmpty(downloadDirCache)) {
      downloadDirCache = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDirSuffix;
    }
    return downloadDirCache;
  }

  public static String getMixMusicDir() {
    if (StringUtils.isEmpty(mixMusicDirCache)) {
      // Built on getDownloadDir(), so the result is <root>/keke/download/mixmusic.
      mixMusicDirCache = getDownloadDir() + mixMusicDirSuffix;
    }
    return mixMusicDirCache;
  }
}

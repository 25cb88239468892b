package com.melnotia.maimai.utils.roomManager.pojo;

/**
 * Rich level tiers, lowest first; None for level 0 or below.
 */
public enum ERichLevel {
    richLevel_None,
    richLevel_Fu,
    richLevel_Zi,
    richLevel_Bo,
    richLevel_gong,
    richLevel_Jun,
    richLevel_Guo,
    richLevel_Di,
    richLevel_Tian,
    richLevel_Chuang,
    richLevel_Zun
}

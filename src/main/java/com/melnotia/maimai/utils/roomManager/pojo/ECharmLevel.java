package com.melnotia.maimai.utils.roomManager.pojo;

/**
 * Charm tiers, ten charm levels each, lowest first; None for a value of 0 or below.
 */
public enum ECharmLevel {
    charmLevel_None,
    charmLevel_SiYeCao,
    charmLevel_ShuiDi,
    charmLevel_AiXin,
    charmLevel_ZuanShi
}

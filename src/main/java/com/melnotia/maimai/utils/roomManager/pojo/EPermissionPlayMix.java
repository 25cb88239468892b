package com.melnotia.maimai.utils.roomManager.pojo;

/**
 * Whether the current user may play background music in the room, and if not, why.
 */
public enum EPermissionPlayMix {
    /** Allowed. */
    EPermission_Play_Mix_CanPlay,
    /** On a seat whose music right is off. */
    EPermission_Play_Mix_No_SeatMusic,
    /** Not on a seat. */
    EPermission_Play_Mix_No_NoSeat,
    /** Not allowed for another reason, e.g. the room type has no music. */
    EPermission_PlayMix_No_Other
}

package com.melnotia.maimai.module.chatroom.pojo;

/**
 * One banner of the room's enter/exit queue. action 0 is an entry, 1 a leave; type 0 plays on
 * the normal banner (NormalEnterExitView), 1 on the special one (SpecialEnterExitView) with the
 * user's enter effect.
 */
public class EnterExitItem {
    private final long uid;
    private final String nickName;
    private final int level;
    private final int action;
    private final int type;
    private final int effectId;
    private final String effectName;
    private int userType;

    /**
     * userType is the user's gender (1 female, 2 male, 0 unknown), which colours an entry on the
     * normal banner.
     */
    public EnterExitItem(long uid, String nickName, int level, int action, int type, int userType) {
        this(uid, nickName, level, action, type, 0, null);
        this.userType = userType;
    }

    public EnterExitItem(long uid, String nickName, int level, int action, int type, int effectId,
                         String effectName) {
        this.uid = uid;
        this.nickName = nickName == null ? "" : nickName;
        this.level = level;
        this.action = action;
        this.type = type;
        this.effectId = effectId;
        this.effectName = effectName;
    }

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLevel() {
        return level;
    }

    public int getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public int getUserType() {
        return userType;
    }

    public String getEffectName() {
        return effectName;
    }

    @Override
    public String toString() {
        return "EnterExitItem{nickName=" + nickName + ", level=" + level + ", action=" + action + ", type=" + type
                + ", effectId=" + effectId + "}";
    }
}

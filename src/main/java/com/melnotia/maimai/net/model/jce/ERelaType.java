package com.melnotia.maimai.net.model.jce;

/**
 * The relation types the app edits.
 */
public enum ERelaType {
    ERelaBan(1),
    ERelaAttention(3);

    private final int value;

    ERelaType(int value) {
        this.value = value;
    }

    /**
     * The relation type /user/relation/update takes: 1 blacklist, 3 follow (the eRela codes of a
     * user card).
     */
    public int value() {
        return value;
    }
}

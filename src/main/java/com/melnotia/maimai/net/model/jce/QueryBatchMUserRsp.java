/*
 * Serializable reply holding user profiles keyed by uid.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

/**
 * Profiles by uid (/user/query).
 */
public class QueryBatchMUserRsp implements Serializable {
    /**
     * Map.get gives null for a uid the reply does not contain.
     */
    public Map<Long, UserInfo> mUserInfo;
}

package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.jce.UserInfo;

/**
 * A couple relation (/user/relation/intro): the gift it rests on, its value and both users.
 */
public class RelationshipDetails {
    public long giftId;
    public long relationValue;
    public UserInfo visitor;
    public UserInfo target;
}

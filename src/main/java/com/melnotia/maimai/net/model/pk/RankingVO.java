package com.melnotia.maimai.net.model.pk;

/**
 * A PK ranking row.
 */
public class RankingVO {
    public String avatar;
}

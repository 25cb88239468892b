package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * A page of user search results and the match count.
 */
public class SearchUsrRsp implements Serializable {
    public List<SearchUsrInfo> vUsrs;
    public int iMatchNum;
}

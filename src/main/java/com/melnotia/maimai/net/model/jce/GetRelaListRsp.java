package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a relation list (/user/relation).
 */
public class GetRelaListRsp implements Serializable {
    public List<UsrRelaInfo> vInfos;
}

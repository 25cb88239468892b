/*
 * Ranking display settings: a name, a url, a user list and a show flag.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class PkRankConfig implements Serializable {
    public String name;

    public String url;

    public List<PKUserInfo> users;

    public boolean show;
}

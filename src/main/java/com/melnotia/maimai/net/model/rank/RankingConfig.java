package com.melnotia.maimai.net.model.rank;

/**
 * A ranking page of the home rank screen: its name and H5 url.
 */
public class RankingConfig {
    public String name;
    public String url;
}

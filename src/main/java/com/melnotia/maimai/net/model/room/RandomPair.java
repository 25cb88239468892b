package com.melnotia.maimai.net.model.room;

/**
 * The rooms before and after the current one in the swipe order (/room/card/random/pair).
 */
public class RandomPair {
    public Neighbour next;
    public Neighbour pre;

    /**
     * A neighbouring room: id, position in the server's list, and its background.
     */
    public static class Neighbour {
        public long roomId;
        public int pos;
        public String bgUrl;
    }
}

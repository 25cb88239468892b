/*
 * Plain holder that pairs a numeric entry id with its name; both fields are public and can be
 * reassigned after construction.
 */
package com.melnotia.maimai;

public class EntryPair {
    public EntryPair(long entryId, String entryName) {
        this.entryId = entryId;
        this.entryName = entryName;
    }

    public long entryId;
    public String entryName;
}

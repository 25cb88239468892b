/*
 * Holds one UrlSettings value and prints it through toString for debugging.
 */
package com.melnotia.maimai.net.model.remoteconfig;

public class UrlItem {

    public UrlSettings urlSettings;

    @Override
    public String toString() {
        return "Dev{" +
                "urlSettings = '" + urlSettings + '\'' +
                '}';
    }
}

/*
 * Holds one shared integer constant for the app, `defaultValue`, set to 1.
 */
package com.melnotia.maimai;

public interface Constants {

    int defaultValue = 1;
}

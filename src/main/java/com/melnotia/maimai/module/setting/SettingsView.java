/*
 * Callback through which the presenter sets the match-push value shown on screen.
 */
package com.melnotia.maimai.module.setting;

public interface SettingsView {
    void setMatchPush(int matchPush);
}

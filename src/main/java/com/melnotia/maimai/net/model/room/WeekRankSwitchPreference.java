/*
 * Shared WeekRankSwitch whose accessors read and write PreferenceStore under the group
 * "WeekRankSwitch" instead of the inherited fields. Loading the class registers the instance with
 * PreferenceManager2, and saveClass copies another WeekRankSwitch into the store.
 */
package com.melnotia.maimai.net.model.room;

import com.melnotia.maimai.common.storage.preference.PreferenceStore;
import com.melnotia.maimai.preference.ClassSaver;
import com.melnotia.maimai.preference.PreferenceManager2;

public final class WeekRankSwitchPreference extends WeekRankSwitch implements ClassSaver{

    private static WeekRankSwitchPreference sPreference;

    static {
        // Runs on first use of the class and calls get(), so the singleton exists before
        // registration.
        PreferenceManager2.register(WeekRankSwitch.class, get());
    }
    private WeekRankSwitchPreference(){

    }

    public static WeekRankSwitchPreference get() {
        if (sPreference == null) {
            synchronized (WeekRankSwitchPreference.class) {
                if (sPreference == null) {
                    sPreference = new WeekRankSwitchPreference();
                }
            }
        }
        return sPreference;
    }
    @Override
    public String getUrl() {
        // The setters never touch the inherited fields, so the fallback is always null for url and
        // false for show when nothing is stored.
        return (String)PreferenceStore.get("WeekRankSwitch", "url", super.getUrl());
    }

    @Override
    public boolean isShow() {
        return (boolean)PreferenceStore.get("WeekRankSwitch", "show", super.isShow());
    }

    @Override
    public void setShow(boolean show) {

        PreferenceStore.put("WeekRankSwitch", "show", show);
    }

    @Override
    public void setUrl(String url) {
        PreferenceStore.put("WeekRankSwitch", "url", url);
    }

    @Override
    public <T> void saveClass(T classImpl) {
        // Anything that is not a WeekRankSwitch, including null, is ignored without error.
        if(!(classImpl instanceof  WeekRankSwitch ))
            return;
        setShow(((WeekRankSwitch) classImpl).isShow());
        setUrl(((WeekRankSwitch) classImpl).getUrl());
    }
}

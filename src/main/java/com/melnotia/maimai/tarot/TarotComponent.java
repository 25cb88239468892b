/*
 * Routes component-bus calls for the tarot game to the TarotNavigator singleton, and registers the
 * three tarot push types with TypeRegistry when the class is loaded. Each known action is
 * forwarded and answered with a success result. An unknown action gets an unsupported-action error
 * instead and leaves the navigator untouched.
 */
package com.melnotia.maimai.tarot;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.tarot.roulette.TarotNavigator;
import com.melnotia.maimai.tarot.notify.TarotRoundNotify;
import com.melnotia.maimai.tarot.notify.TarotStateNotify;
import com.melnotia.maimai.tarot.notify.TarotUserStateNotify;
import com.melnotia.maimai.typecache.TypeRegistry;

/**
 * The tarot seat game on the component bus ("TarotComponent"): TarotInit remembers the
 * room activity, TarotToggle opens or closes the panel, TarotClose closes it and
 * TarotClear also forgets the activity. Loading the class registers the tarot pushes.
 */
public class TarotComponent implements IComponent {
    /**
     * Push URIs under which TypeRegistry maps incoming tarot pushes to their notify classes.
     */
    public static final long URI_TAROT_STATE = 120013;
    public static final long URI_TAROT_ROUND = 120014;
    public static final long URI_TAROT_USER_STATE = 120015;

    static {
        TypeRegistry.register(URI_TAROT_STATE, TarotStateNotify.class);
        TypeRegistry.register(URI_TAROT_ROUND, TarotRoundNotify.class);
        TypeRegistry.register(URI_TAROT_USER_STATE, TarotUserStateNotify.class);
    }

    @Override
    public String getName() {
        return "TarotComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "TarotInit":
                // Only a FragmentActivity context is kept; any other context passes null to init.
                TarotNavigator.getInstance().init(context instanceof FragmentActivity ? (FragmentActivity) context : null);
                break;
            case "TarotToggle":
                TarotNavigator.getInstance().toggle();
                break;
            case "TarotClose":
                TarotNavigator.getInstance().close();
                break;
            case "TarotClear":
                TarotNavigator.getInstance().clear();
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                return false;
        }
        // onCall returns false on both paths because the result has already been sent here,
        // synchronously, before returning.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}

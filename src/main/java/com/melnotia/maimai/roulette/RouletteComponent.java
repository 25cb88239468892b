/*
 * Routes component-bus calls by action name to the Navigator singleton. Each call is answered
 * synchronously with a result before onCall returns. The static block binds each push uri to the
 * notify class that carries it.
 */
package com.melnotia.maimai.roulette;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.melnotia.maimai.roulette.fragment.Navigator;
import com.melnotia.maimai.roulette.notify.RouletteRoundNotify;
import com.melnotia.maimai.roulette.notify.RouletteStateNotify;
import com.melnotia.maimai.roulette.notify.UserRouletteStateNotify;
import com.melnotia.maimai.typecache.TypeRegistry;

/**
 * The elimination roulette on the component bus ("RouletteComponent"): RouletteInit remembers the
 * room activity, RouletteToggle opens or closes the panel, RouletteClose closes it and
 * RouletteClear also forgets the activity. Loading the class registers the roulette pushes.
 */
public class RouletteComponent implements IComponent {
    /**
     * Push uris, each bound to exactly one notify class in the static block below.
     */
    public static final long URI_ROULETTE_STATE = 120010;
    public static final long URI_ROULETTE_ROUND = 120011;
    public static final long URI_USER_ROULETTE_STATE = 120012;

    static {
        TypeRegistry.register(URI_ROULETTE_STATE, RouletteStateNotify.class);
        TypeRegistry.register(URI_ROULETTE_ROUND, RouletteRoundNotify.class);
        TypeRegistry.register(URI_USER_ROULETTE_STATE, UserRouletteStateNotify.class);
    }

    @Override
    public String getName() {
        return "RouletteComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "RouletteInit":
                // A context that is not a FragmentActivity passes null, which makes Navigator drop
                // any earlier activity, so later toggles and closes do nothing.
                Navigator.getInstance().init(context instanceof FragmentActivity ? (FragmentActivity) context : null);
                break;
            case "RouletteToggle":
                Navigator.getInstance().toggle();
                break;
            case "RouletteClose":
                Navigator.getInstance().close();
                break;
            case "RouletteClear":
                Navigator.getInstance().clear();
                break;
            default:
                // Unknown actions get an error result instead of success, and the method returns
                // early so success is never sent for them.
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // Returning false, with the result already sent above, marks the call as answered
        // synchronously.
        return false;
    }
}

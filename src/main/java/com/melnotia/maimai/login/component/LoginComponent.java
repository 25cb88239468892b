/*
 * Exposes login actions to other modules through the CC component framework under the name
 * "LoginComponent". onCall maps LoginInit to an immediate success, LoginGoLogin to
 * LoginFlowNavigator.openLoginPage, LoginGetUser to LoginFlow.start and LoginLogout to
 * LoginFlow.logout.
 */
package com.melnotia.maimai.login.component;

import android.content.Context;

import com.melnotia.maimai.login.flow.LoginFlow;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.core.app.AppContext;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class LoginComponent implements IComponent {

    @Override
    public String getName() {
        // Must equal the component name that callers pass to CC.obtainBuilder, or their actions
        // will not reach this class.
        return "LoginComponent";
    }

    /**
     * Dispatches on the action name from r.getActionName(). Each known action replies through CC.sendCCResult with
     * CCResult.success(), and unknown names reply with CCResult.errorUnsupportedActionName(). Returns false in every case.
     */
    @Override
    public boolean onCall(CC r) {
        Context context = r.getContext();
        switch (r.getActionName()){
            case "LoginInit":
                CC.sendCCResult(r.getCallId(), CCResult.success());
                return false;
            case "LoginGoLogin":
                LoginFlowNavigator.openLoginPage(context);
                CC.sendCCResult(r.getCallId(), CCResult.success());
                return false;
            case "LoginGetUser":
                // Starts the flow with the application context from AppContext.get() rather than
                // the caller's context, and passes null as the second argument.
                LoginFlow.start(AppContext.get(),null);
                CC.sendCCResult(r.getCallId(), CCResult.success());
                return false;
            case "LoginLogout":
                LoginFlow.logout();
                CC.sendCCResult(r.getCallId(), CCResult.success());
                return false;
            default:CC.sendCCResult(r.getCallId(), CCResult.errorUnsupportedActionName());
        }

        return false;
    }
}

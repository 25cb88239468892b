package com.melnotia.maimai.login.component;

import android.content.Context;

import com.melnotia.maimai.login.flow.LoginFlow;
import com.melnotia.maimai.login.nav.LoginFlowNavigator;
import com.melnotia.maimai.res.common.AppContext;

import d.d.b.a.a.c_2;
import d.d.b.a.a.e_2;
import d.d.b.a.a.l;

public class LoginComponent implements l {

    @Override
    public String getName() {
        return "LoginComponent";
    }

    /**
     * Dispatches on the action name from r.e(). Each known action replies through c_2.b with
     * e_2.i(), and unknown names reply with e_2.h(). Returns false in every case.
     */
    @Override
    public boolean a(c_2 r) {
        Context context = r.i();
        switch (r.e()){
            case "LoginInit":
                c_2.b(r.f(), e_2.i());
                return false;
            case "LoginGoLogin":
                LoginFlowNavigator.openLoginPage(context);
                c_2.b(r.f(), e_2.i());
                return false;
            case "LoginGetUser":
                LoginFlow.getUser(AppContext.get(),null);
                c_2.b(r.f(), e_2.i());
                return false;
            case "LoginLogout":
                LoginFlow.logout();
                c_2.b(r.f(), e_2.i());
                return false;
            default:c_2.b(r.f(), e_2.h());
        }

        return false;
    }
}

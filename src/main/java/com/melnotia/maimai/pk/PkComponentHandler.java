package com.melnotia.maimai.pk;

import android.content.Context;

import com.melnotia.maimai.base.BaseActivity;

import d.d.b.a.a.c_2;
import d.d.b.a.a.l;

/**
 * Routes PK action names to PkController. A context that is not a BaseActivity is rejected before
 * any reply is sent.
 */
public class PkComponentHandler implements l {
    @Override
    public String getName() {
        return "PKComponent";
    }

    @Override
    public boolean a(final c_2 c) {
        final Context context = c.i();
        if(!(context instanceof BaseActivity)){
            return false;
        }
        // Each known name replies through c_2.b with e_2.i(). Unknown names get e_2.h() instead.
        switch (c.e()){
            case "ANAME_Pk_openPkSquare":
                PkController.getInstance().openSquare((BaseActivity) context);
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;
            case "Box_open":
                PkController.getInstance().showRoomFragment((BaseActivity) context);
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;
            case "Box_close":
                PkController.getInstance().hideRoomFragment();
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;
            case "Box_result_open":
                PkController.getInstance().showResultDialog((BaseActivity) context);
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;
            case "Box_result_close":
                PkController.getInstance().dismissResultDialog();
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;

            case "ANAME_Pk_Box_result_onStart":
                PkController.getInstance().attach((BaseActivity) context);
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;
            case "ANAME_Pk_Box_result_onStop":
                PkController.getInstance().detach((BaseActivity) context);
                c_2.b(c.f(), d.d.b.a.a.e_2.i());
                break;
            default:
                c_2.b(c.f(), d.d.b.a.a.e_2.h());
        }
        // Returns false on every path, including handled actions.
        return false;
    }
}

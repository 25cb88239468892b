/*
 * Answers cross-module CC calls for the "PKComponent" name by mapping each action name to a
 * PkController operation on the calling activity. Calls that do not come from a BaseActivity
 * context return right away, and no action runs for them.
 */
package com.melnotia.maimai.pk;

import android.content.Context;

import com.melnotia.maimai.base.BaseActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class PkComponentHandler implements IComponent {
    @Override
    public String getName() {
        return "PKComponent";
    }

    @Override
    public boolean onCall(final CC c) {
        final Context context = c.getContext();
        // The casts to BaseActivity in the cases below depend on this check, which ends the call
        // without a result for any other kind of context.
        if(!(context instanceof BaseActivity)){
            return false;
        }
        // Each known name replies through CC.sendCCResult with CCResult.success(). Unknown names get CCResult.errorUnsupportedActionName() instead.
        switch (c.getActionName()){
            case "ANAME_Pk_openPkSquare":
                PkController.getInstance().openSquare((BaseActivity) context);
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;
            case "Box_open":
                PkController.getInstance().showRoomFragment((BaseActivity) context);
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;
            case "Box_close":
                PkController.getInstance().hideRoomFragment();
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;
            case "Box_result_open":
                PkController.getInstance().showResultDialog((BaseActivity) context);
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;
            case "Box_result_close":
                PkController.getInstance().dismissResultDialog();
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;

            case "ANAME_Pk_Box_result_onStart":
                PkController.getInstance().attach((BaseActivity) context);
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;
            case "ANAME_Pk_Box_result_onStop":
                PkController.getInstance().detach((BaseActivity) context);
                CC.sendCCResult(c.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(c.getCallId(), CCResult.errorUnsupportedActionName());
        }
        // Returning false tells CC that no result is still pending, because each path past the
        // context check has already sent one.
        return false;
    }
}

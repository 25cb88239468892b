// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): callback.ConfigDialog.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.DialogParams;

public interface ConfigDialog {

    void onConfig(DialogParams params);
}

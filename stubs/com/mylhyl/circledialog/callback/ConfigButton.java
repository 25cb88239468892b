// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): callback.ConfigButton.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.ButtonParams;

public interface ConfigButton {

    void onConfig(ButtonParams params);
}

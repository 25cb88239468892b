// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): callback.ConfigText.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TextParams;

public interface ConfigText {

    void onConfig(TextParams params);
}

// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): DialogParams.
package com.mylhyl.circledialog.params;

import android.view.Gravity;

/** The dialog frame: where it sits, its width as a share of the screen, how it may be closed. */
public class DialogParams {
    public int gravity = Gravity.CENTER;
    public float width = 0.9f;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
}

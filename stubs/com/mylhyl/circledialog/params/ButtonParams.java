// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): ButtonParams.
package com.mylhyl.circledialog.params;

import android.graphics.Color;

/** One button of a dialog. */
public class ButtonParams {
    public String text;
    public int textColor = Color.parseColor("#007AFF");
}

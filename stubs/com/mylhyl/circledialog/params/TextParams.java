// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): TextParams.
package com.mylhyl.circledialog.params;

import android.graphics.Color;

/** The message text of a dialog; textSize in px. */
public class TextParams {
    public String text;
    public int textColor = Color.parseColor("#333333");
    public int textSize;
}

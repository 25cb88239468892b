// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): view.SwitchButton.
package com.mylhyl.circledialog.view;

import android.content.Context;
import android.widget.CompoundButton;

/** The on/off switch at the end of a list item. */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context) {
        super(context);
    }
}

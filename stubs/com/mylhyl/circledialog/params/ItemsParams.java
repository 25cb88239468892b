// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): ItemsParams.
package com.mylhyl.circledialog.params;

/** The list of a list dialog; by default a tap on an item closes the dialog. */
public class ItemsParams {
    public Object items;
    public boolean dismissOnItemClick = true;
}

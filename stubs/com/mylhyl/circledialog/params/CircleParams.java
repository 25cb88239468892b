// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): CircleParams.
package com.mylhyl.circledialog.params;

/** Everything a CircleDialog.Builder has been told; a part is null until it is set. */
public class CircleParams {
    public DialogParams dialogParams = new DialogParams();
    public TextParams textParams;
    public ButtonParams positiveParams;
    public ButtonParams negativeParams;
    public ItemsParams itemsParams;
}

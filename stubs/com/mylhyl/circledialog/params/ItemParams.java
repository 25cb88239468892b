// Stand-in for CircleDialog (com.mylhyl:circleDialog, the app's 2.x-era variant): ItemParams.
package com.mylhyl.circledialog.params;

/**
 * One item of a list dialog: its text, the id its click handler switches on, an optional text
 * colour (0 = the list's colour), and an optional on/off switch at its end.
 */
public class ItemParams {

    private final String text;
    private final int id;
    private final int textColor;
    private boolean showSwitch;
    private boolean switchChecked;

    public ItemParams(String text, int id) {
        this(text, id, 0);
    }

    public ItemParams(String text, int id, int textColor) {
        this.text = text;
        this.id = id;
        this.textColor = textColor;
    }

    /** An item with text only; its position tells it apart. */
    public static ItemParams of(String text) {
        return new ItemParams(text, 0);
    }

    public int getId() {
        return id;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isShowSwitch() {
        return showSwitch;
    }

    public void setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
    }

    public boolean isSwitchChecked() {
        return switchChecked;
    }

    public void setSwitchChecked(boolean switchChecked) {
        this.switchChecked = switchChecked;
    }

    @Override
    public String toString() {
        return text;
    }
}

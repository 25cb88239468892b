/*
 * Declares the setters shared by the view and its drawer. Each appearance property has a plain
 * form and a form with a notify flag; in the drawer the plain form forwards with notify true, and
 * the flag form decides whether a relayout or redraw is requested.
 */
package com.melnotia.maimai.ui.widget.powerful;

interface PowerSettings {
    void setRatio(float ratio);
    void setStandard(int standard);
    /**
     * Array order is left-top, right-top, right-bottom, left-bottom; a shorter array sets only the
     * leading corners.
     */
    void setRoundRadius(int[] roundRadius);
    void setRoundRadius(int roundRadius);
    void setShowShadow(boolean showShadow);
    void setShadowWidth(int shadowWidth);
    void setShadowColor(int shadowColor);
    void setBgColor(int bgColor);
    void setBgGradientDirection(int bgGradientDirection);
    void setBgGradientColor(int[] bgGradientColor);
    void setBorderColor(int borderColor);
    void setBorderGradientDirection(int borderGradientDirection);
    void setBorderGradientColor(int[] borderGradientColor);
    void setBorderWidth(int borderWidth);
    void setCanPress(boolean canPress);
    void setPressColor(int pressColor);
    void setPressAlpha(int pressAlpha);
    void setClip(boolean clip);

    /**
     * With notify false these store the value without requesting a layout or a redraw.
     */
    void setClip2(boolean clip , boolean notify);
    void setStandard2(int standard , boolean notify);
    void setBorderWidth2(int borderWidth, boolean notify);
    void setBgGradientDirection2(int bgGradientDirection, boolean notify);
    void setBgGradientColor2(int[] bgGradientColor, boolean notify);
    void setShadowColor2(int shadowColor, boolean notify);
    void setShadowWidth2(int shadowWidth, boolean notify);
    void setBgColor2(int bgColor, boolean notify);
    void setBorderGradientDirection2(int borderGradientDirection, boolean notify);
    void setBorderGradientColor2(int[] borderGradientColor, boolean notify);
    void setBorderColor2(int borderColor, boolean notify);

    void setRatio2(float ratio, boolean notify);
    void setRoundRadius2(int[] roundRadius, boolean notify);
    void setRoundRadius3(int roundRadius, boolean notify);
    void setShowShadow2(boolean showShadow, boolean notify);
}

/*
 * Replaces the spanned text with a rounded box as wide as the text plus the radius on each side,
 * drawn across the line's full height. The text is drawn inside the box, inset by the radius.
 */
package com.melnotia.maimai.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text in its own colour on a rounded rectangle (a tag or badge inside a line
 * of text). The corner radius is in pixels.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;
    private final int radius;
    private final RectF rect = new RectF();

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int radius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For example, text measuring 40 px with radius 6 reserves 52 px. fm is left unchanged, so
        // the line height comes from the surrounding text.
        return Math.round(paint.measureText(text, start, end) + radius * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        rect.set(x, top, x + width + radius * 2, bottom);
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + radius, y, paint);
        // The paint is shared with the text layout, so its colour is restored for later drawing.
        paint.setColor(oldColor);
    }
}

/*
 * An EditText limited to four numeric characters that draws boxes instead of its text. Each text
 * change moves the caret to the end, reports the text and whether it has reached the limit, then
 * redraws. onDraw centres the boxes in the padded area and puts a dot in as many boxes as there
 * are characters.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A PIN entry of PASSWORD_LENGTH digits drawn as separate boxes, each filled with a dot once its
 * digit is typed. The listener hears the text after every change, with whether all boxes are
 * filled.
 */
public class PasswordInputView extends AppCompatEditText {

    private static final int PASSWORD_LENGTH = 4;

    public interface OnCompleteListener {
        void onComplete(String s, boolean isComplete);
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnCompleteListener completeListener;

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        // Passing the theme's editTextStyle keeps the usual EditText styling for views created
        // from XML.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF333333);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops input at PASSWORD_LENGTH, which is why completeness can be
        // tested with equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        setLongClickable(false);
    }

    public void setCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getText() != null) {
            // Keeping the caret at the end means a deletion removes the last digit, since the
            // cursor is hidden and long press is off.
            setSelection(getText().length());
        }
        if (completeListener != null) {
            String s = text == null ? "" : text.toString();
            completeListener.onComplete(s, s.length() == PASSWORD_LENGTH);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float gap = getResources().getDisplayMetrics().density * 8;
        // Boxes are square, sized to fit both the height and the width minus three 8 dp gaps. For
        // example, 300 px wide at density 2 gives 16 px gaps and 63 px boxes unless the height is
        // smaller, and any leftover width is split evenly to centre the row.
        float boxSize = Math.min(height, (width - gap * (PASSWORD_LENGTH - 1)) / PASSWORD_LENGTH);
        float total = boxSize * PASSWORD_LENGTH + gap * (PASSWORD_LENGTH - 1);
        float left = getPaddingLeft() + (width - total) / 2f;
        float top = getPaddingTop() + (height - boxSize) / 2f;
        int length = getText() == null ? 0 : getText().length();
        float half = borderPaint.getStrokeWidth() / 2f;
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // In right-to-left layouts the slots are walked from the right, so the dots fill from
            // the right edge.
            int index = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? PASSWORD_LENGTH - 1 - i : i;
            float x = left + index * (boxSize + gap);
            // Insetting by half the stroke keeps the border line inside the box area.
            box.set(x + half, top + half, x + boxSize - half, top + boxSize - half);
            canvas.drawRoundRect(box, boxSize / 8f, boxSize / 8f, borderPaint);
            if (i < length) {
                canvas.drawCircle(box.centerX(), box.centerY(), boxSize / 8f, dotPaint);
            }
        }
    }
}

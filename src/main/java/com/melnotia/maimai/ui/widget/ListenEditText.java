package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText. A PasteListener takes a paste and inserts the clipboard text itself (for example
 * after formatting it).
 */
public class ListenEditText extends AppCompatEditText {

    public interface PasteListener {
        void onPaste(Object text);
    }

    public ListenEditText(Context context) {
        super(context);
    }

    public ListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

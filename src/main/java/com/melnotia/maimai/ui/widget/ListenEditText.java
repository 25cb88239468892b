package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText that hands a paste from its context menu to a PasteListener, which then inserts
 * the clipboard text itself (for example after formatting it).
 */
public class ListenEditText extends AppCompatEditText {

    public interface PasteListener {
        void onPaste(Object text);
    }

    private PasteListener pasteListener;

    public ListenEditText(Context context) {
        super(context);
    }

    public ListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (pasteListener != null && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            pasteListener.onPaste(getText());
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}

/*
 * Builds a chat input bar in code: a row with a picture button, a one-line text field and a send
 * button, above a hidden panel with gallery and camera buttons. The current InputMode lives in
 * inputMode, and setInputMode is the single place that shows or hides the panel, moves focus and
 * tells the TextEditorListener. Text is sent from the send button or the keyboard's send action,
 * but only when the trimmed text is not empty. The listener reads the text through getText; this
 * view neither passes nor clears it. Gallery and camera picks go out only if a SendListener is set
 * and any SendInterceptor agrees.
 */
package com.melnotia.maimai.oversea.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * The chat input bar (room chat and single chat): a text field with a send button, and a picture
 * button that opens a panel to pick a picture from the album or take one with the camera.
 */
public class ChatInputView extends LinearLayout {

    public enum InputMode {
        /** Nothing open. */
        NONE,
        /** Typing text. */
        TEXT,
        /** The picture panel is open. */
        MORE
    }

    /** What the send and picture buttons ask for. */
    public interface SendListener {
        void onPickFromGallery();

        void onSendText();

        void onTakePhoto();
    }

    public interface TextEditorListener {
        void onInputModeChanged(InputMode inputMode);
    }

    /** Asked before a picture is picked; false refuses it (the interceptor tells the user why). */
    public interface SendInterceptor {
        boolean canSend();
    }

    private EditText editText;
    private View morePanel;
    /**
     * Starts as NONE to match the panel, which is built hidden.
     */
    private InputMode inputMode = InputMode.NONE;
    private SendListener sendListener;
    private TextEditorListener textEditorListener;
    private SendInterceptor sendInterceptor;

    public ChatInputView(Context context) {
        super(context);
        // buildViews must run before init or setInputMode, since both use editText and morePanel.
        buildViews(context);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildViews(context);
    }

    /**
     * Starts the bar closed with an empty text field (the screen calls it once it is set up).
     */
    public void init() {
        editText.setText("");
        // This also tells any TextEditorListener set by then that the mode is NONE.
        setInputMode(InputMode.NONE);
    }

    private void buildViews(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Converts 8dp to pixels, truncated by the cast; at density 2.0 this is 16 px, and at 1.5
        // it is 12 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView pictureButton = button(context, R.string.chat_input_picture);
        pictureButton.setId(R.id.chat_input_picture);
        bar.addView(pictureButton);

        editText = new EditText(context);
        editText.setId(R.id.chat_input_edit);
        editText.setHint(R.string.chat_input_hint);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // A width of 0 with weight 1 makes the field take all the row width left over by the two
        // buttons.
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        TextView sendButton = button(context, R.string.send);
        sendButton.setId(R.id.chat_input_send);
        bar.addView(sendButton);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(HORIZONTAL);
        panel.setPadding(pad, pad, pad, pad);
        panel.setVisibility(GONE);
        TextView galleryButton = button(context, R.string.chat_input_gallery);
        galleryButton.setId(R.id.chat_input_gallery);
        TextView cameraButton = button(context, R.string.take_photo);
        cameraButton.setId(R.id.chat_input_camera);
        panel.addView(galleryButton);
        panel.addView(cameraButton);
        // Kept so that setInputMode can show or hide the panel.
        morePanel = panel;
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action; any other action returns false and is
                // left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to TEXT, but losing focus does not change the mode. The
                // guard avoids a second setInputMode, and a second listener call, when the mode is
                // already TEXT.
                if (hasFocus && inputMode != InputMode.TEXT) {
                    setInputMode(InputMode.TEXT);
                }
            }
        });
        pictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the panel and typing: MORE goes to TEXT, while NONE or TEXT goes
                // to MORE.
                setInputMode(inputMode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
            }
        });
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interceptor is only asked when a listener is set, and a null interceptor
                // allows the pick. The camera button below follows the same rule.
                if (sendListener != null && (sendInterceptor == null || sendInterceptor.canSend())) {
                    sendListener.onPickFromGallery();
                }
            }
        });
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null && (sendInterceptor == null || sendInterceptor.canSend())) {
                    sendListener.onTakePhoto();
                }
            }
        });
    }

    private TextView button(Context context, int textRes) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setTextColor(Color.parseColor("#953FFF"));
        button.setTextSize(15);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private void send() {
        // Whitespace-only input such as "   " trims to empty, so nothing is sent.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            return;
        }
        if (sendListener != null) {
            // No text is passed on; the listener reads it through getText and decides whether to
            // clear it.
            sendListener.onSendText();
        }
    }

    public void setOnSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setOnTextEditorListener(TextEditorListener textEditorListener) {
        this.textEditorListener = textEditorListener;
    }

    public void setSendInterceptor(SendInterceptor sendInterceptor) {
        this.sendInterceptor = sendInterceptor;
    }

    /**
     * NONE closes the picture panel and leaves the text field; TEXT focuses it; MORE opens the
     * picture panel.
     */
    public void setInputMode(InputMode mode) {
        if (mode == null) {
            // A null mode is treated as NONE, so inputMode is never null.
            mode = InputMode.NONE;
        }
        inputMode = mode;
        // The panel is visible only in MORE; NONE and TEXT both hide it.
        morePanel.setVisibility(mode == InputMode.MORE ? VISIBLE : GONE);
        if (mode == InputMode.NONE) {
            // NONE drops focus and TEXT takes it. MORE leaves focus where it is, so the field may
            // stay focused while the panel is open.
            editText.clearFocus();
        } else if (mode == InputMode.TEXT) {
            editText.requestFocus();
        }
        // The listener is told on every call, even when the mode has not changed.
        if (textEditorListener != null) {
            textEditorListener.onInputModeChanged(mode);
        }
    }

    public Editable getText() {
        // Returns the field's live Editable, so changes made through it show in the field at once.
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }
}

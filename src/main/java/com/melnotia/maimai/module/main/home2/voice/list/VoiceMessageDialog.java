/*
 * A bottom-anchored dialog offers three preset text messages and sends the chosen one to the user
 * carried in the UserVoice argument through UserZoneActivity.startChat. newInstance stores the
 * UserVoice in the arguments bundle and onCreate reads it back. onCreateDialog sets gravity and
 * animation, onCreateView inflates and wires the views, and onStart stretches the window to full
 * width. highlightSelected keeps selectedView as shared state that the send button reads, and it
 * selects the first message before any tap.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.ToastUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.net.model.tabvoice.UserVoice;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.ResultCallback;

public class VoiceMessageDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "RemoveCpDialog";
    /**
     * Restored from arguments in onCreate; its uid is the chat target when send is pressed.
     */
    UserVoice userVoice;
    PowerTextView voiceMsg1;
    PowerTextView voiceMsg2;
    PowerTextView voiceMsg3;

    /**
     * Passing the UserVoice through the arguments bundle rather than a field lets the framework
     * recreate the fragment with the same data.
     */
    public static VoiceMessageDialog newInstance(UserVoice userVoice) {
        VoiceMessageDialog dialog = new VoiceMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userVoice", userVoice);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in newInstance.
        userVoice = (UserVoice) getArguments().getSerializable("userVoice");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // Gravity BOTTOM pins the dialog to the screen's lower edge, and the style supplies its
        // show and hide animation.
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.windowAnimations = R.style.DialogShowStyle;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replacing the window background with a transparent color leaves only the inflated layout
        // visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = inflater.inflate(R.layout.dialog_voice_dialog, container, false);
        View tabCloseView = contentView.findViewById(R.id.voice_tab_chat_close);
        View tabSendView = contentView.findViewById(R.id.voice_tab_send);
        voiceMsg1 = contentView.findViewById(R.id.voice_tab_msg1);
        voiceMsg2 = contentView.findViewById(R.id.voice_tab_msg2);
        voiceMsg3 = contentView.findViewById(R.id.voice_tab_msg3);
        voiceMsg1.setOnClickListener(this);
        voiceMsg2.setOnClickListener(this);
        voiceMsg3.setOnClickListener(this);
        // Preselecting the first message means selectedView is set even if the user taps send
        // without choosing.
        highlightSelected(voiceMsg1);
        tabCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tabSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever text the currently highlighted message view shows.
                String msg = selectedView.getText().toString();
                UserZoneActivity.startChat((BaseActivity) getActivity(), userVoice.uid, msg, new ResultCallback<Integer, Object>() {
                    @Override
                    public void onResult(Integer code, Object tips) {
                        // Result code 1000 keeps the dialog open and shows a retry toast; any
                        // other code closes it.
                        if (code == 1000) {
                            ToastUtils.showShort(R.string.please_try_again);
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        });
        return contentView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart because the window exists by then: full screen width, height fitted
            // to the content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            Window window = dialog.getWindow();
            window.setLayout(width, height);
        }
    }

    /**
     * Written only by highlightSelected and read by the send button.
     */
    PowerTextView selectedView;


    @Override
    public void onClick(View v) {
        // Only the three message views use this listener, so the cast holds; close and send have
        // their own listeners.
        PowerTextView textView = (PowerTextView) v;
        highlightSelected(textView);
    }

    /**
     * The chosen view gets a solid #00DFC8 fill and no border, and the other two get a transparent
     * fill (alpha 00) with a 1dp white border. For example, tapping the second message fills it
     * and outlines the first and third. A view matching none of the three only updates
     * selectedView.
     */
    private void highlightSelected(PowerTextView textView) {
        selectedView = textView;
        if (textView == voiceMsg1) {
            voiceMsg1.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg1.setBorderWidth(0);
            voiceMsg1.setBgColor(Color.parseColor("#00DFC8"));

            voiceMsg2.setBgColor(Color.parseColor("#0000DFC8"));
            voiceMsg2.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg2.setBorderWidth(ResourceUtils.dp2px(1));

            voiceMsg3.setBgColor(Color.parseColor("#0000DFC8"));
            voiceMsg3.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg3.setBorderWidth(ResourceUtils.dp2px(1));
        } else if (textView == voiceMsg2) {
            voiceMsg2.setBgColor(Color.parseColor("#00DFC8"));
            voiceMsg2.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg2.setBorderWidth(0);

            voiceMsg1.setBgColor(Color.parseColor("#0000DFC8"));
            voiceMsg1.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg1.setBorderWidth(ResourceUtils.dp2px(1));

            voiceMsg3.setBgColor(Color.parseColor("#0000DFC8"));
            voiceMsg3.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg3.setBorderWidth(ResourceUtils.dp2px(1));
        } else if (textView == voiceMsg3) {
            voiceMsg3.setBgColor(Color.parseColor("#00DFC8"));
            voiceMsg3.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg3.setBorderWidth(0);

            voiceMsg1.setBgColor(Color.parseColor("#0000DFC8"));
            voiceMsg1.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg1.setBorderWidth(ResourceUtils.dp2px(1));

            voiceMsg2.setBgColor(Color.parseColor("#0000DFC8"));
            voiceMsg2.setBorderColor(Color.parseColor("#FFFFFF"));
            voiceMsg2.setBorderWidth(ResourceUtils.dp2px(1));
        }
    }
}

/*
 * Confirmation dialog that shows a title and reports the user's choice to the hosting
 * VoiceChatActivity. newInstance puts the code and title into the fragment arguments, onCreate
 * reads them back, and onCreateView binds the title and both buttons. Confirm sends the stored
 * code with an empty string, and cancel sends -12007. An outside tap closes the dialog without
 * either callback.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

/**
 * 提示Dialog，点击按钮后回调VoiceChatActivity
 */
public class MessageDialog extends BaseDialogFragment {


    private static final String TAG = "MessageDialog";
    String title = "";
    int code;

    public MessageDialog() {
    }

    /**
     * Keeps the values in the argument Bundle, which Android restores when it recreates the
     * fragment, rather than only in fields.
     */
    public static MessageDialog newInstance(int code,String title) {
        MessageDialog f = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("code", code);
        f.setArguments(args);
        return f;
    }

       @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires construction through newInstance; with only the no-argument constructor,
        // getArguments() returns null here.
        title = getArguments().getString("title");
        // A missing code falls back to 0, which the confirm button then reports.
        code =getArguments().getInt("code",0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside closes the dialog without calling onCallback, unlike the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_live_notify, container, false);
        TextView ok = (TextView) view.findViewById(R.id.cp_btn_ok);
        TextView cancle = (TextView) view.findViewById(R.id.cp_btn_cancle);
        TextView content = (TextView) view.findViewById(R.id.title);
        content.setText(title);
        ok.setText(R.string.confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host activity, the tap does nothing and the dialog stays open.
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) (getActivity())).onCallback(code, "");
                    dismissAllowingStateLoss();
                }

            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always reports the fixed code -12007 and ignores the stored code.
                if (getActivity() instanceof VoiceChatActivity) {
                    ((VoiceChatActivity) (getActivity())).onCallback(-12007, "");
                    dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Widens the window to full width in onStart, after the dialog's window exists; the
            // null check covers a fragment shown without a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


}

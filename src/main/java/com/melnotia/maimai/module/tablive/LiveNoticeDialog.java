/*
 * Builds the centered notice dialog used by LiveEventNotifyDialog. newInstance stores the title in
 * the arguments, onCreate reads it back, and onCreateView inflates the layout, sets the title and
 * wires its two buttons. Confirm reports result 1001 to the host, but only when the host activity
 * is a LiveEventNotifyDialog; cancel only dismisses. onStart stretches the window to full width
 * with content height.
 */
package com.melnotia.maimai.module.tablive;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;

public class LiveNoticeDialog extends BaseDialogFragment {

    private static final String TAG = "RemoveCpDialog";

    /**
     * Empty until onCreate copies it from the arguments, which are kept when the fragment is
     * recreated.
     */
    String title = "";

    public static LiveNoticeDialog newInstance(String title) {
        LiveNoticeDialog dialog = new LiveNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // Carrying the title in the arguments lets a recreated fragment get it back through
        // onCreate.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments having been set, as newInstance does.
        title = getArguments().getString("title");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside closes this notice, unlike the sign reward dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_live_notify, container,
            false);
        View cp_btn_ok = view.findViewById(R.id.cp_btn_ok);
        View cp_btn_cancle = view.findViewById(R.id.cp_btn_cancle);
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        title_tv.setText(title);

        cp_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // With any other host no callback is made, so the button then does nothing.
                if (activity instanceof LiveEventNotifyDialog) {
                    ((LiveEventNotifyDialog) activity).onResult(1001, LiveNoticeDialog.this);
                }
            }
        });
        cp_btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports no result; only the dismissal itself reaches the host.
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so sizing is skipped then.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}

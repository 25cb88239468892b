/*
 * Builds the break-up word dialog from an empty arguments bundle, inflates its layout and wires
 * two buttons: cancel closes the dialog, confirm passes the dialog and its input field to the host
 * activity. The dialog never reads or checks the text itself.
 */
package com.melnotia.maimai.module.friendship;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.utils.Callback;

/**
 * Asks for the break-up word. Confirm hands this dialog and its input field to the host activity
 * (a Callback of RemoveCpDialog and EditText), which checks the word, ends the relation and
 * closes the dialog.
 */
public class RemoveCpDialog extends BaseDialogFragment {

    public static RemoveCpDialog newInstance() {
        RemoveCpDialog dialog = new RemoveCpDialog();
        // An empty bundle means getArguments() returns a bundle rather than null.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_remove_cp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText input = view.findViewById(R.id.remove_cp_input);
        view.findViewById(R.id.remove_cp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss(), this closes the dialog without throwing even after the host
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.remove_cp_confirm).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // If the dialog is detached or the host is not a Callback, the tap does nothing
                // and the dialog stays open. The cast is unchecked because generic types are
                // erased.
                if (getActivity() instanceof Callback) {
                    ((Callback<RemoveCpDialog, EditText>) getActivity()).onCallback(RemoveCpDialog.this, input);
                }
            }
        });
    }
}

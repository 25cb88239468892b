/*
 * onCreate builds the ShareUtils and reads the ShareInfo from the arguments, onViewCreated wires
 * the buttons and shares a preset target at once, and each button sets the target on the same
 * ShareInfo before sharing. The listener can be set before or after onCreate: it is kept in a
 * field and passed on to ShareUtils whenever that exists.
 */
package com.melnotia.kito.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnotia.maimai.base.BaseDialogFragment;

/**
 * The share dialog. A ShareInfo with its type set (1 Facebook, 3 WhatsApp) is shared there at
 * once; one without lets the user pick the target. ShareUtils does the sharing and closes the
 * dialog; the results of the target apps come back through onActivityResult.
 */
public class ShareFragment extends BaseDialogFragment {

    private static final int TYPE_FACEBOOK = 1;
    private static final int TYPE_WHATSAPP = 3;

    private ShareUtils shareUtils;
    private ShareListener shareListener;
    private ShareInfo shareInfo;

    public static ShareFragment newInstance(ShareInfo shareInfo) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putSerializable(ShareUtils.KEY_INFO, shareInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        if (shareUtils != null) {
            shareUtils.setShareListener(shareListener);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareUtils = new ShareUtils(this);
        // Passes on a listener set before onCreate; it may still be null here.
        shareUtils.setShareListener(shareListener);
        // Without arguments shareInfo stays null until a button makes one.
        if (getArguments() != null) {
            shareInfo = (ShareInfo) getArguments().getSerializable(ShareUtils.KEY_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(TYPE_FACEBOOK);
            }
        });
        view.findViewById(R.id.share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(TYPE_WHATSAPP);
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onCancel();
                }
                // Allowing state loss lets cancel close the dialog even after its state was saved.
                dismissAllowingStateLoss();
            }
        });
        // Only on first creation: a dialog recreated with saved state does not share a second
        // time. A type other than 1 or 3 leaves the choice to the buttons.
        if (savedInstanceState == null && shareInfo != null
                && (shareInfo.getType() == TYPE_FACEBOOK || shareInfo.getType() == TYPE_WHATSAPP)) {
            shareUtils.shareInfo(shareInfo);
        }
    }

    private void shareTo(int type) {
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
        }
        // Overwrites any preset type, so picking WhatsApp on an info made for Facebook shares to
        // WhatsApp.
        shareInfo.setType(type);
        shareUtils.shareInfo(shareInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to ShareUtils.
        shareUtils.onActivityResult(requestCode, resultCode, data);
    }
}

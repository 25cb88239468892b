package com.melnotia.maimai.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.melnotia.log.Logger;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.ui.widget.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's dialog fragments. Subclasses make their own view. While created it is on the
 * event bus (unless bindMessages() says no) and holds its Rx subscriptions, disposed in
 * onDestroy. It can show a loading dialog of its own and be shown after its host saved its
 * state.
 */
public abstract class BaseDialogFragment extends DialogFragment implements EventBinder {

    private final String mTag = getClass().getSimpleName();

    public FragmentActivity mActivity;

    private CompositeDisposable mCompositeDisposable;
    private LoadingDialog mProgressDialog;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bindMessages()) {
            bind();
        }
    }

    @Override
    public void onDestroy() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        dismissProgress();
        unbind();
        super.onDestroy();
    }

    /**
     * Whether the dialog is put on the event bus; true unless overridden.
     */
    protected boolean bindMessages() {
        return true;
    }

    @Override
    public void bind() {
        EventMessages.register(this);
    }

    @Override
    public void unbind() {
        EventMessages.unregister(this);
    }

    @Override
    public void sendMessage(Object event) {
        EventMessages.post(event);
    }

    public void addObserver(Disposable disposable) {
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Looks in the dialog's view, so it works once onCreateView has returned.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        View root = getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    /**
     * Shows the dialog even when the host has saved its state already, where show() would throw.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * Called once the dialog is dismissed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public void showProgress() {
        showProgress("", false);
    }

    /**
     * One loading dialog per dialog fragment; a second call only updates its message.
     */
    public void showProgress(String message, Boolean cancelable) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new LoadingDialog(mActivity);
            }
            mProgressDialog.setCancelable(cancelable != null && cancelable);
            mProgressDialog.setMessage(TextUtils.isEmpty(message) ? "" : message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            Logger.tag(mTag).error(e);
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                Logger.tag(mTag).error(e);
            }
        }
    }

    public @Subscribe void boringEvent(BoringEvent event) {}

    public static class BoringEvent {
    }
}

package com.melnotia.maimai.base;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.state.StateViewHelper;
import com.melnotia.maimai.ui.widget.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens. onCreate registers the screen on the event bus (until onDestroy),
 * sets the content view from getLayoutId(), applies the status and navigation bar hooks, hides
 * the common title bar when showTitleBar() says so and wires the common back button to
 * onBackClick. It also holds the screen's Rx subscriptions (disposed in onDestroy), a main-thread
 * handler whose messages go to handleMessage, one loading dialog and an optional state view.
 */
public abstract class BaseActivity extends AppCompatActivity implements EventBinder {

    private final String mTag = getClass().getSimpleName();

    /**
     * Messages sent here arrive in handleMessage on the main thread. Pending ones are dropped in
     * onDestroy.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    private CompositeDisposable mCompositeDisposable;
    private LoadingDialog mLoadingDialog;
    private StateViewHelper mStateView;
    private boolean mForeground;
    private boolean mEnabled = true;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bind();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        if (setupStatusBar()) {
            StatusBarUtils.setTranslucent(this);
        }
        if (!showNavigationBar()) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        View titleBar = findViewById(R.id.comm_title_ll);
        if (titleBar != null && !showTitleBar()) {
            titleBar.setVisibility(View.GONE);
        }
        View backButton = findViewById(R.id.comm_back_btn);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mForeground = true;
    }

    @Override
    protected void onPause() {
        mForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        hideLoading();
        unbind();
        super.onDestroy();
    }

    /**
     * Styles the status bar. The default gives it the app's title colour; returning true also
     * makes it translucent, so the content draws under it.
     */
    public boolean setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.app_fg_status));
        return false;
    }

    /**
     * False hides the navigation bar (it comes back for a while on a swipe).
     */
    public boolean showNavigationBar() {
        return true;
    }

    /**
     * False hides the common title bar (comm_title_ll) of the layout.
     */
    public boolean showTitleBar() {
        return true;
    }

    /**
     * Whether the screen may be closed with a swipe from the edge. No gesture is installed here;
     * screens read it to decide.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The common back button (comm_back_btn) calls this. The default acts as the back key.
     */
    protected void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Receives the messages sent through handler.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * Marks the start of the screen's own setup: the state view, if any, shows loading until
     * onInitFinished.
     */
    protected void initActivity() {
        setLoadStatus(1);
    }

    /**
     * Marks the end of the screen's setup: the state view, if any, shows the content.
     */
    protected void onInitFinished() {
        setLoadStatus(0);
    }

    public BaseActivity getContext() {
        return this;
    }

    /**
     * Never null: a missing intent or missing extras give an empty Bundle.
     */
    public Bundle getIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            return getIntent().getExtras();
        }
        return new Bundle();
    }

    public boolean isForeground() {
        return mForeground;
    }

    /**
     * While disabled, the screen takes no touches.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finishes the screen; without animate it leaves with no transition.
     */
    public void finishPage(boolean animate) {
        finish();
        if (!animate) {
            overridePendingTransition(0, 0);
        }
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

    /**
     * A disposed composite disposes anything added to it, so a fresh one is made instead.
     */
    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Adds the fragment over the whole content area under this tag.
     */
    public void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .commitAllowingStateLoss();
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void showLoading() {
        showLoading("");
    }

    /**
     * One dialog per screen; a second call only updates its message. Nothing is shown once the
     * screen is finishing.
     */
    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            mLoadingDialog.setMessage(message);
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            Logger.tag(mTag).error(e);
        }
    }

    /**
     * Keeps the loading dialog up until hideLoading: back no longer closes it.
     */
    public void holdLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(false);
        }
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                Logger.tag(mTag).error(e);
            }
        }
    }

    /**
     * Shows the server's message for the failure, or else the failure's own message.
     */
    public void handleError(BaseException e) {
        if (e == null || e.showServerMsg()) {
            return;
        }
        if (!TextUtils.isEmpty(e.getMessage())) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Asks for what a picture request (1000 to 1007, 1002 the room cover) needs: the camera and
     * storage. The answer comes to onRequestPermissionsResult with the same code; a
     * TakePhotoActivity then takes the picture for it.
     */
    public void requestPermissionByCode(int requestCode) {
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Sets the view whose place the state view (loading, message, empty) takes.
     */
    public void getTargetView(View targetView) {
        mStateView = new StateViewHelper(targetView);
    }

    public void setLoadStatus(int status) {
        setLoadStatus(status, "", "", null);
    }

    public void setLoadStatus(int status, View.OnClickListener clickListener) {
        setLoadStatus(status, "", "", clickListener);
    }

    /**
     * Status 0 shows the content, 1 loading, 2 the error message (default: retry), 3 the empty
     * message (default: nothing here). Without a target view this does nothing.
     */
    public void setLoadStatus(int status, String errorMsg, String emptyMsg, View.OnClickListener clickListener) {
        if (mStateView == null) {
            return;
        }
        mStateView.reset();
        switch (status) {
            case 0:
                mStateView.showContent();
                break;
            case 1:
                mStateView.showLoading();
                break;
            case 2:
                mStateView.showMessage(TextUtils.isEmpty(errorMsg) ? getString(R.string.retry) : errorMsg, clickListener);
                break;
            case 3:
                mStateView.showMessage(TextUtils.isEmpty(emptyMsg) ? getString(R.string.nothing_is_here) : emptyMsg, clickListener);
                break;
            default:
                break;
        }
    }

    public @Subscribe void boringEvent(Event event) {}

    public static class Event {
    }
}

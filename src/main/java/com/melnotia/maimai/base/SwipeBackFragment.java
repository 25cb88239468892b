/*
 * Common base for the app's screen fragments. It inflates the subclass layout, binds an optional
 * title and back button, and runs a one-time lazy load once the view exists and the fragment is
 * visible. It also offers loading dialogs, state views, navigation through the host and
 * subscription cleanup. Visibility comes from setUserVisibleHint for pager use, onHiddenChanged
 * for hide/show use, and a check in onViewCreated, and each change to visible reaches tryLazyLoad.
 * The hidden flag is saved and reapplied on restore, and subscriptions added through addObserver
 * are disposed in onDestroy.
 */
package com.melnotia.maimai.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.netstate.NetConnectedEvent;
import com.melnotia.maimai.netstate.NetDisconnectedEvent;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.state.StateViewHelper;
import com.melnotia.maimai.ui.widget.LoadingDialog;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import tv.master.common.R;

public abstract class SwipeBackFragment extends BindableFragment {
    /**
     * Bundle key under which onSaveInstanceState stores isHidden(), read back in onCreate.
     */
    private static final String HIDDEN_STATE_KEY = "SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN";

    /**
     * Set in the Activity overload of onAttach.
     */
    protected Context mActivity;
    protected View mRootView;
    /**
     * Non-null only while attached to a host that implements FragmentSwitcher; the startFragment
     * methods do nothing when it is null.
     */
    protected FragmentSwitcher mFragmentSwitcher;
    /**
     * Created by setEmptyView; the status methods do nothing until then.
     */
    protected StateViewHelper mEmptyView;

    private String mTag = getClass().getSimpleName();
    /**
     * Elapsed-realtime milliseconds at construction; lifecycle logs print the time since this,
     * e.g. 350 when onResume runs 350 ms after the instance was made.
     */
    private long mCreateTime = SystemClock.elapsedRealtime();

    private View mBackButton;
    /**
     * One-shot: cleared after its first use in handleBackPress, and in onDestroy.
     */
    private BackPressHandler mBackPressHandler;

    private LoadingDialog mLoadingDialog;
    private TextView mTitleView;
    private boolean mActivityCreated;
    private CompositeDisposable mCompositeDisposable;
    protected abstract int getLayoutId();

    /**
     * True until the first lazy load runs; after that, loads happen only when mForceLoad is set.
     */
    private boolean mLoadable = true;
    /**
     * Set by setForceLoad and reset when consumed, so each forced reload happens once.
     */
    private boolean mForceLoad = false;
    private boolean mViewCreated;
    private boolean mUserVisible;

    // 视图已创建且对用户可见时，才执行首次（或强制）加载
    private void tryLazyLoad() {
        // Both conditions are needed. A pager may report the fragment visible before its view
        // exists, and then the load waits for onViewCreated.
        if (!isViewCreated() || !isUserVisible()) {
            return;
        }

        if (mForceLoad || isLoadable()) {
            // Flags are cleared before onLazyLoad, so a visibility change triggered from inside it
            // cannot start a second load.
            mForceLoad = false;
            mLoadable = false;
            onLazyLoad();
        }
    }

    /**
     * Hook for subclasses: called once on first visibility, and again only after
     * setForceLoad(true).
     */
    protected void onLazyLoad() {

    }

    private void bindTitleViews(View _rootView) {
        // Both views are optional, and layouts without these ids leave the fields null. A title
        // set before the view existed is applied here from mTitleText.
        mTitleView = (TextView) _rootView.findViewById(R.id.comm_fg_title);
        if (mTitleView != null) {
            mTitleView.setText(mTitleText);
        }

        mBackButton = _rootView.findViewById(R.id.comm_fg_back_btn);
    }

    private void initListener() {
        if (mBackButton != null) {
            // Routes back clicks to onBackClick so subclasses can override the action.
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClick(view);
                }
            });
        }
    }

    protected void initViews() {

    }

    protected void showErrorToast() {
        ToastUtils.showToast(R.string.something_is_wrong_please_contact);
    }

    public void showLoading() {
        showLoadingDialog("");
    }

    public void addObserver(Disposable disposable) {
        // A disposed composite would dispose new subscriptions at once, so one is made again after
        // disposeComposite.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void dismiss() {
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (transaction != null) {
                transaction.remove(this);
                // Allowing state loss lets the removal go through even after the host's state has
                // been saved.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public void disposeComposite() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    public final <V extends View> V findViewById(int id) {
        // Valid only after onCreateView has set mRootView; the result is cast to the type the
        // caller expects, so a wrong type fails at the caller's assignment.
        return (V) mRootView.findViewById(id);
    }

    protected boolean checkNetwork() {
        // Shows the generic error toast and returns false when no network is available.
        if(!NetUtils.isNetworkAvailable()){
            showErrorToast();
            return false;
        }
        return true;
    }

    public void dismissLoadingDialog() {
        ThreadUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed whether or not the fragment is still visible, so a fragment hidden or
                // removed while loading leaves no dialog behind.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    // Dropping the reference makes the next showLoadingDialog build a dialog with
                    // its new text and percent. A dialog that was created but never shown is kept
                    // and reused.
                    mLoadingDialog = null;
                }
            }
        });
    }

    public void goBack() {
        // Needs an attached fragment, since getActivity() is null otherwise.
        getActivity().onBackPressed();
    }

    public View getRootView() {
        return mRootView;
    }

    public boolean isLoadable() {
        return mLoadable;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 根视图消费点击事件，避免点击穿透到下层界面
        View view = getView();
        if (view != null) {
            view.setClickable(true);
        }

        mActivityCreated = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onConfigurationChanged() "+(SystemClock.elapsedRealtime() - mCreateTime));
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onCreate() "+(SystemClock.elapsedRealtime() - mCreateTime));

        // Reapplies the saved hidden state before super.onCreate: a fragment hidden when state was
        // saved is hidden again, otherwise it is shown.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(HIDDEN_STATE_KEY);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            // Allows state loss because this commit happens while the fragment is being restored.
            ft.commitAllowingStateLoss();
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to container.
        // initViews runs next, when findViewById already works but before onViewCreated binds the
        // title.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onDestroy() "+(SystemClock.elapsedRealtime() - mCreateTime));
        // Cancels subscriptions added through addObserver; the back-press handler is dropped along
        // with them.
        disposeComposite();
        mBackPressHandler = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onDestroyView() "+(SystemClock.elapsedRealtime() - mCreateTime));
        // Dismisses any showing loading dialog before the view goes away.
        dismissLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference set in onAttach(Context), which disables the startFragment
        // methods.
        mFragmentSwitcher = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show transactions drive visibility here, and being shown again may trigger the lazy
        // load.
        if (!hidden) {
            setUserVisible();
        } else {
            setUserInvisible();
        }
    }

    @Subscribe
    public void onNetWorkChange(NetConnectedEvent pEvent) {
        // Both connect and disconnect events re-check the current network state instead of
        // trusting the event type.
        notifyNetworkState();

    }

    @Subscribe
    public void onNetWorkChange(NetDisconnectedEvent pEvent) {
        notifyNetworkState();

    }

    @Override
    public void onPause() {
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onPause() "+(SystemClock.elapsedRealtime() - mCreateTime));
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onResume() "+(SystemClock.elapsedRealtime() - mCreateTime));
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so hide or show can be reapplied on restore.
        outState.putBoolean(HIDDEN_STATE_KEY, isHidden());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.tag(mTag).d(getClass().getSimpleName() + ".onViewCreated() "+(SystemClock.elapsedRealtime() - mCreateTime));
        super.onViewCreated(view, savedInstanceState);
        bindTitleViews(view);//标题view的处理
        initListener();
        mViewCreated = true;
        // A fragment added plainly, never hidden, shown or paged, is visible once its view exists.
        if (getUserVisibleHint() && !isHidden()) {
            mUserVisible = true;
        }
        tryLazyLoad();

        // Subclasses opt in through shouldUseStatusBar; this sets the status bar to app_fg_status
        // and passes this layout's comm_title_ll view.
        if(shouldUseStatusBar()) {
            StatusBarUtils.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.app_fg_status), view.findViewById(R.id.comm_title_ll));
            StatusBarUtils.setTranslucent(getActivity(), false);
        }
    }

    public boolean isActivityCreated() {
        return mActivityCreated;
    }

    public boolean isUserVisible() {
        return mUserVisible;
    }

    public boolean isViewCreated() {
        return mViewCreated;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Pager visibility changes. Becoming visible before the view exists only records the flag,
        // and the load then waits for onViewCreated.
        if (getUserVisibleHint()) {
            setUserVisible();
        } else {
            setUserInvisible();
        }
    }

    public boolean handleBackPress() {
        // Returns the handler's result, or false when none is set. The handler is cleared either
        // way, so each setBackPressHandler covers one back press.
        if (mBackPressHandler != null) {
            boolean handled = mBackPressHandler.intercept();
            mBackPressHandler = null;
            return handled;
        }
        return false;
    }

    protected void setUserInvisible() {
        mUserVisible = false;
    }

    public void notifyNetworkState() {
        // Dispatches to one of the two overridable callbacks, which only log by default.
        if (NetUtils.isNetworkAvailable()) {
            onNetworkConnected();
        } else {
            onNetworkDisconnected();
        }
    }

    public void onNetworkConnected() {
        Logger.tag(mTag).d("onNetWorkConnect");
    }

    public void onNetworkDisconnected() {
        Logger.tag(mTag).d("onNetWorkDisConnect");
    }

    protected void setUserVisible() {
        mUserVisible = true;
        tryLazyLoad();
    }

    protected void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    public void setForceLoad(boolean forceLoad) {
        // Set to true before the fragment next becomes visible to rerun onLazyLoad once.
        mForceLoad = forceLoad;
    }

    public void showLoadingDialog(String pMsg) {
        // A percent of -1 means no percent is set on the dialog.
        showLoadingDialog(pMsg, -1.0f, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host implementing FragmentSwitcher enables the startFragment methods.
        if (context instanceof FragmentSwitcher) {
            this.mFragmentSwitcher = (FragmentSwitcher) context;
        }
    }

    /**
     * Kept so a title set before the view exists can be applied in bindTitleViews.
     */
    private SpannableString mTitleText = new SpannableString("");
    public void setTitle(String title) {
        mTitleText = new SpannableString(title);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void showStatus(final int status) {
        showStatusView(status, "", "", null);
    }

    public void setTitle(SpannableString title) {
        mTitleText = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void showLoadingDialog(final String pMsg, final float percent) {
        showLoadingDialog(pMsg, percent, false);
    }

    /**
     * Text, percent and cancelable are applied only when the dialog is first created; while one
     * exists, later calls reshow it and ignore their arguments. It is shown only if the fragment
     * is visible and resumed and its activity is not finishing, and any exception is logged
     * instead of thrown.
     */
    public void showLoadingDialog(final String text, float percent, boolean cancelable) {
        ThreadUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(getContext());
                        if (percent >= 0.0f) {
                            mLoadingDialog.setPercent(percent);
                        }

                        mLoadingDialog.setCanceledOnTouchOutside(cancelable);
                        if (!TextUtils.isEmpty(text)) {
                            mLoadingDialog.setMessage(text);
                        }
                    }

                    if (isVisible() && isResumed() && !getActivity().isFinishing()) {
                        mLoadingDialog.show();
                    }
                } catch (Exception e) {
                    Logger.tag(mTag).error(e);
                }
            }
        });
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = new StateViewHelper(emptyView);

    }

    public void showStatusWithAction(int status, View.OnClickListener clickListener) {
        showStatusView(status, "", "", clickListener);
    }

    public void showStatusView(int status, String pErrorMsg, String pEmptyMsg, final View.OnClickListener clickListener) {
        // Does nothing until setEmptyView has been called. A status outside 0 to 3 only resets the
        // helper.
        if (mEmptyView == null) {
            return;
        }

        mEmptyView.reset();
        switch (status) {
            //正常
            case 0:
                mEmptyView.showContent();
                break;
            //加载中
            case 1:
                mEmptyView.showLoading();
                break;
            //服务器处理异常
            case 2:
                // An empty or null message falls back to the string resource, e.g.
                // showStatusWithAction(2, l) shows the retry text with l as its click action.
                if (TextUtils.isEmpty(pErrorMsg)) {
                    pErrorMsg = ResourceUtils.getString(R.string.retry);
                }

                mEmptyView.showMessage(pErrorMsg, clickListener);
                break;
            // 没有相关结果
            case 3:
                if (TextUtils.isEmpty(pEmptyMsg)) {
                    pEmptyMsg = ResourceUtils.getString(R.string.nothing_is_here);
                }

                mEmptyView.showMessage(pEmptyMsg, clickListener);
                break;
        }
    }

    public void startFragment(Fragment pFragment) {
        startFragmentWithArgs(pFragment, new Bundle());
    }

    public void startFragmentWithArgs(Fragment pFragment, Bundle arg) {
        if (mFragmentSwitcher != null) {
            // The given bundle replaces any arguments already on the target, and the host carries
            // out the switch.
            pFragment.setArguments(arg);
            mFragmentSwitcher.switchFragment(this, pFragment);
        }
    }

    public void startFragmentClassWithArgs(Class<? extends Fragment> pFragment, Bundle arg) {
        if (mFragmentSwitcher != null) {
            try {
                // Reflection needs a public no-argument constructor; if it fails, the error is
                // printed and nothing is started.
                startFragmentWithArgs(pFragment.newInstance(), arg);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void startFragmentClass(Class<? extends Fragment> pFragment) {
        startFragmentClassWithArgs(pFragment, new Bundle());
    }

    public void setBackPressHandler(BackPressHandler handler) {
        this.mBackPressHandler = handler;
    }

    /**
     * Gives every subclass at least one subscriber method, for the nested Event type.
     */
    public @Subscribe void boringEvent(Event event) {}

    /**
     * Override to return true to have onViewCreated color the status bar.
     */
    public boolean shouldUseStatusBar() {
        return false;
    }

    public interface FragmentSwitcher {
        public void switchFragment(Fragment pFrom, Fragment pTo);
    }

    public static class Event {
    }

    /**
     * Returns whether the back press was consumed.
     */
    public interface BackPressHandler {
        public boolean intercept();
    }
}

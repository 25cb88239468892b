/*
 * Shows a web page by hosting a PTWebViewFragment built from the PTWebViewConfig that newIntent
 * packs into the launching Intent. If that extra is missing, the activity finishes at once. Photo
 * results from the TakePhotoActivity base are handed to the fragment, and the fragment is removed
 * again before the activity is torn down.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class PTWebViewActivity extends TakePhotoActivity {
    private static final String CONFIG_KEY = "KEY_CONFIG";

    /**
     * Stays null when onCreate returns early for lack of a config, which is why the photo listener
     * and onDestroy check it first.
     */
    private PTWebViewFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PTWebViewConfig config = this.getIntent().getParcelableExtra(CONFIG_KEY);
        if (config == null) {
            finish();
            return;
        }
        fragment = PTWebViewFragment.newInstance(config);
        // Returns true unconditionally, after turning the fragment's refresh back on; what a
        // blocked dismiss means is decided inside PTWebViewFragment.
        fragment.setDismissInterceptor(new PTWebViewFragment.DismissInterceptor() {
            @Override
            public boolean shouldBlockDismiss() {
                fragment.setRefreshEnabled(true);
                return true;
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_webview_main, fragment)
                .commitAllowingStateLoss();
        setTakePhotoListener(new TakePhotoListener() {
            @Override
            public void onSuccess(int type, String original, String compose) {
                hideLoading();
                if (fragment != null) {
                    // Only the composed path is passed on to the page; the original path is
                    // ignored.
                    fragment.sendUploadImageResult(compose);
                }
            }

            @Override
            public void onFailure(int type, String msg) {
                hideLoading();
                ToastUtils.showToast(R.string.failed);
            }

            @Override
            public void onCancel(int type) {
                hideLoading();
            }

            @Override
            public void onStart(int type, String path) {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved, where a plain commit would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    public static Intent newIntent(Context context, PTWebViewConfig config) {
        Intent intent = new Intent(context, PTWebViewActivity.class);
        // The config travels as a Parcelable under the same key that onCreate reads back, so both
        // sides must keep using CONFIG_KEY.
        intent.putExtra(CONFIG_KEY, config);
        return intent;
    }

    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.app_fg_status), findViewById(R.id.fl_webview_main));
        StatusBarUtils.setLightStatusBar(this, false);
        return false;
    }
}

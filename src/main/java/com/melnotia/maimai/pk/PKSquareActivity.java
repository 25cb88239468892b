/*
 * Hosts the PK square screen with the activity_pk_square layout and a dark purple status bar. It
 * finishes itself when a CloseEvent arrives through the @Subscribe handler, or at once when
 * started with the boolean extra "close" set to true.
 */
package com.melnotia.maimai.pk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnotia.maimai.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.StatusBarUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * 广场
 */
public class PKSquareActivity extends BaseActivity {

    /**
     * Starts the screen with no extras, so the "close" flag read in onCreate stays false.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, PKSquareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Finishes the screen when a CloseEvent is delivered to this subscriber.
     */
    @Subscribe
    public void close(CloseEvent closeEvent) {
        finish();
    }

    protected void onInitView() {

    }

    protected void onInitData() {

    }

    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.dark_purple), findViewById(R.id.root));
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting "close" to true finishes the screen right after creation. onInitView and
        // onInitData still run afterwards, and both are empty.
        boolean close = getIntent().getBooleanExtra("close", false);
        if(close) {
            finish();
        }

        onInitView();
        onInitData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pk_square;
    }

    public static class CloseEvent {}
}

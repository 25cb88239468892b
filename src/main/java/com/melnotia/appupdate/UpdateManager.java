package com.melnotia.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.appupdate.event.UpdateDismissEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Holds the app's UpdateChecker, shows the update dialog for a found update and opens its
 * download page. A forced update can't be closed; closing any other posts UpdateDismissEvent.
 */
public class UpdateManager {

    private static volatile UpdateManager instance;

    private Context context;
    private UpdateChecker updateChecker;
    /** Set when a check found an update; the About and Settings screens show it. */
    private volatile boolean updateFound;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the application context that opens the download page, and forgets an earlier result.
     */
    public void init() {
        context = Utils.getApp();
        updateFound = false;
    }

    public void setChecker(UpdateChecker checker) {
        updateChecker = checker;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public boolean hasNewVersion() {
        return updateFound && updateChecker != null && updateChecker.hasUpdate();
    }

    /**
     * Lets the checker judge the given update info (null: ask the server) and, when it accepts it,
     * shows the dialog on the screen in front. A refused update is the checker's to report.
     */
    public void showUpdate(Object updateInfo) {
        if (updateChecker == null) {
            EventBus.getDefault().post(new UpdateDismissEvent());
            return;
        }
        updateChecker.checkUpdate(updateInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateChecker>() {
                    @Override
                    public void accept(UpdateChecker checker) {
                        updateFound = true;
                        showDialog(checker);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        updateFound = false;
                    }
                });
    }

    /**
     * Opens the download URL of the found update outside the app.
     */
    public void startUpdate() {
        if (updateChecker == null || TextUtils.isEmpty(updateChecker.downloadUrl())) {
            return;
        }
        Context starter = context != null ? context : Utils.getApp();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateChecker.downloadUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.startActivity(intent);
    }

    private void showDialog(final UpdateChecker checker) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            EventBus.getDefault().post(new UpdateDismissEvent());
            return;
        }
        final boolean force = checker.forceUpdate();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.lbl_about_new_version) + " v" + checker.newVersionName())
                .setMessage(checker.updateDesc())
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdate();
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!force) {
                    EventBus.getDefault().post(new UpdateDismissEvent());
                }
            }
        });
        dialog.show();
        if (force) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUpdate();
                }
            });
        }
    }
}

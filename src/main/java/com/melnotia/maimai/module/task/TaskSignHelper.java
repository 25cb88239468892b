/*
 * Fetches the sign-in task data and shows SignTaskDialog when the user has not signed for the
 * current day. loadSignTasks passes a successful reply to showSignDialog, which can also be called
 * directly with data already at hand. Both skip all work until AppInitHelper reports that the app
 * is initialised.
 */
package com.melnotia.maimai.module.task;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.utils.AppInitHelper;

public class TaskSignHelper {

    /**
     * The request is tied to the activity's disposables, and a failed request is dropped without
     * feedback.
     */
    public static void loadSignTasks(final BaseActivity activity) {
        if (!AppInitHelper.isInitialized()) return;

        activity.addDisposable(MaiMaiAgent.getTaskSignList()
                .subscribeWith(new HttpObserver<HttpResponse<TaskDaily>>() {
                    @Override
                    protected void onSuccess(HttpResponse<TaskDaily> response) {
                        if (response.success) {
                            showSignDialog(activity, response.data);
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {

                    }
                }));
    }

    public static void showSignDialog(BaseActivity activity, TaskDaily signList) {
        try {
            if (!AppInitHelper.isInitialized() || isSignedToday(signList)) {
                return;
            }
            SignTaskDialog
                    .newInstance(signList)
                    .showAllowingStateLoss(activity.getSupportFragmentManager(),"SignTaskDialog");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static boolean isSignedToday(TaskDaily taskDaily) {
        try {
            // currentOrder is 1-based: with currentOrder 3, the entry at index 2 is checked. A
            // null list or an out-of-range order throws, is caught, and counts as not signed.
            return taskDaily.signList.get(taskDaily.currentOrder - 1).userStatus == 1;
        } catch (Throwable throwable) {

        }
        return false;
    }
}

/*
 * Fetches the records and turns each one into a "MM/dd HH:mm  message" line, shown in a list
 * dialog. When there are no records, or the request fails, a toast is shown instead.
 */
package com.melnotia.maimai.roulette.helper;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.api.RouletteApi;
import com.melnotia.maimai.roulette.bean.RouletteRecord;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's roulette history, newest first as the server sends it, one line a game.
 */
public class RouletteRecordHelper {

    private RouletteRecordHelper() {
    }

    public static void show(final FragmentActivity activity) {
        RouletteApi.getRecords().subscribeWith(new HttpObserver<HttpResponse<List<RouletteRecord>>>() {
            @Override
            protected void onSuccess(HttpResponse<List<RouletteRecord>> response) {
                // The answer may arrive after the activity has closed. In that case no dialog or
                // toast is shown, though a failure still reaches onFailure and toasts.
                if (activity.isFinishing()) {
                    return;
                }
                List<String> lines = new ArrayList<>();
                if (response.data != null) {
                    for (RouletteRecord record : response.data) {
                        // createTime is in seconds and the formatter takes milliseconds, so for
                        // example 90 becomes 90000.
                        lines.add(DateUtils.format(record.getCreateTime() * 1000L, "MM/dd HH:mm") + "  " + record.getMessage());
                    }
                }
                // A null data list and an empty one both end here with the no-records toast.
                if (lines.isEmpty()) {
                    ToastUtils.showToast(R.string.game_no_records);
                    return;
                }
                DialogBuilder.createListBuilder(activity)
                        .setItems(lines, null)
                        .setNegativeButton(ResourceUtils.getString(R.string.close), (View.OnClickListener) null)
                        .show();
            }

            @Override
            protected void onFailure(BaseException exception) {
                ToastUtils.showToast(exception.getMessage());
            }
        });
    }
}

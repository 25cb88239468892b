/*
 * Shows the roulette rules text in a dialog with a single OK button, and does nothing when the
 * activity is null or finishing.
 */
package com.melnotia.maimai.roulette.helper;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.ui.DialogBuilder;

/**
 * The rules of the roulette game.
 */
public class RouletteQuestionHelper {

    private RouletteQuestionHelper() {
    }

    public static void show(FragmentActivity activity) {
        // Showing a dialog on a finishing activity can fail on its window token, which is why this
        // guard comes first.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogBuilder.create(activity)
                .setMessage(ResourceUtils.getString(R.string.roulette_rules))
                .setPositiveButton(ResourceUtils.getString(R.string.ok), (View.OnClickListener) null)
                .show();
    }
}

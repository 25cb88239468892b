/*
 * Shows a timed text banner over an activity's content view and tracks, per activity, the banners
 * still on screen. show() adds the TextView, registers the Effect in that activity's list and
 * schedules its own dismiss after SHOW_MS. dismissAll takes them all down at once. dismiss() can
 * be reached both ways: the later call finds no view and no list entry and does nothing.
 */
package com.melnotia.maimai.module.chatroom.effect;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.CountFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The level-up effects of the room (WS 1117): a line over the room screen, "X reached LVn", for a
 * few seconds. The room screen takes them all away when it pauses.
 */
public class EnterEffectManager {
    private static final long SHOW_MS = 3000L;
    /**
     * Keyed by activity in a WeakHashMap; each list holds the effects shown and not yet dismissed.
     */
    private static final Map<Activity, List<Effect>> EFFECTS = new WeakHashMap<>();

    public static Effect createEffect(Activity activity, RoomUserInfo userInfo) {
        return new Effect(activity, userInfo);
    }

    public static void dismissAll(Activity activity) {
        if (activity == null) {
            return;
        }
        // The list leaves the map first, so each dismiss() below finds no list and never edits the
        // one being looped over.
        List<Effect> effects = EFFECTS.remove(activity);
        if (effects == null) {
            return;
        }
        for (Effect effect : new ArrayList<>(effects)) {
            effect.dismiss();
        }
    }

    public static class Effect {
        private final Activity activity;
        private final RoomUserInfo userInfo;
        private TextView view;

        Effect(Activity activity, RoomUserInfo userInfo) {
            this.activity = activity;
            this.userInfo = userInfo;
        }

        public void show() {
            // A finishing activity or a missing user shows nothing and registers nothing.
            if (activity == null || activity.isFinishing() || userInfo == null) {
                return;
            }
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            view = new TextView(activity);
            view.setText(ResourceUtils.getFormattedString(R.string.room_level_up,
                    new Object[]{CountFormatter.ellipsize(userInfo.sNickName, 7), userInfo.iRichLevel}));
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setBackgroundColor(0xCC7B3CFF);
            // 10dp in pixels: at density 3.0 pad is 30px, giving 30px left and right and 15px top
            // and bottom; the 140dp top margin below is 420px there.
            int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            params.topMargin = (int) (140 * activity.getResources().getDisplayMetrics().density);
            content.addView(view, params);
            List<Effect> effects = EFFECTS.get(activity);
            if (effects == null) {
                effects = new ArrayList<>();
                EFFECTS.put(activity, effects);
            }
            effects.add(this);
            // Still fires after dismissAll has removed the view; dismiss then finds view null and
            // this effect in no list, and returns without effect.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, SHOW_MS);
        }

        public void dismiss() {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view = null;
            List<Effect> effects = EFFECTS.get(activity);
            if (effects != null) {
                Iterator<Effect> it = effects.iterator();
                while (it.hasNext()) {
                    // Removal is by identity, so the activity's other effects stay listed.
                    if (it.next() == this) it.remove();
                }
            }
        }
    }
}

/*
 * Builds a bottom panel that lists voice effects. The constructor makes one text row per effect
 * from SoundEffectManager and keeps the effect in the row's tag. A tap selects that effect in the
 * manager, then refreshRows colours the row whose tag is the manager's current effect. The check
 * box only turns playback on or off in the manager. Call showPanel rather than show to get the
 * bottom, full-width placement.
 */
package com.melnotia.maimai.module.chatroom.sound;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;

import java.util.ArrayList;
import java.util.List;

import io.agora.openacall.SoundEffectManager;
import io.agora.openacall.model.SoundEffectInfo;

/**
 * The room's voice changer panel: one row per effect; a tap chooses it (the engine applies it at
 * once), the check box lets the user hear their own voice. The caller saves the choice and closes
 * the preview when the panel is dismissed.
 */
public class SoundEffectDialog extends Dialog {
    private final List<TextView> rows = new ArrayList<>();

    public SoundEffectDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sound_effect);
        setCanceledOnTouchOutside(true);
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_sound_effect_list);
        // Rows are built once; the list of effects is read only here.
        for (final SoundEffectInfo info : SoundEffectManager.get().getEffects()) {
            TextView row = new TextView(activity);
            row.setText(info.getNameRes());
            // The tag is what refreshRows compares against the current effect.
            row.setTag(info);
            row.setTextSize(15);
            // Raw pixels, not dp.
            row.setPadding(0, 24, 0, 24);
            row.setCompoundDrawablesWithIntrinsicBounds(info.getSoundDrawable(), 0, 0, 0);
            row.setCompoundDrawablePadding(24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEffectManager.get().selectEffect(info);
                    refreshRows();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rows.add(row);
        }
        CheckBox listen = (CheckBox) findViewById(R.id.cb_sound_effect_listen);
        listen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SoundEffectManager.get().openPlayBack();
                } else {
                    SoundEffectManager.get().closePlayBack();
                }
            }
        });
        // Marks the effect already chosen when the panel opens.
        refreshRows();
    }

    private void refreshRows() {
        SoundEffectInfo current = SoundEffectManager.get().getEffectInfo();
        for (TextView row : rows) {
            // Compared by reference: a row is marked only if the manager returns the same
            // SoundEffectInfo object it listed, as it does after selectEffect is given that
            // object.
            boolean selected = row.getTag() == current;
            // The chosen row is tinted "#53F9FE"; the rest are white.
            row.setTextColor(selected ? Color.parseColor("#53F9FE") : Color.WHITE);
            row.setSelected(selected);
        }
    }

    /**
     * Shows the panel at the bottom of the screen, full width.
     */
    public void showPanel() {
        Window window = getWindow();
        // The window settings are applied before show, so the first layout already sits at the
        // bottom.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        show();
    }
}

package com.melnotia.maimai.chat.emoji;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's expression panel (type 0: the plain expressions and the emoji games; the barrage's
 * expression button opens it) or game panel (type 1: dice and the other emoji games only), opened
 * from the barrage for a seated user or the owner. A tap on an item hands it to the listener,
 * which sends it to the room, and closes the panel.
 */
public class GameDialog {
    public static final int TYPE_EXPRESSION = 0;
    public static final int TYPE_GAME = 1;

    public interface GameDialogListener {
        void onItemSelected(EmojiItem item);
    }

    private final int type;
    private GameDialogListener listener;

    private GameDialog(int type) {
        this.type = type;
    }

    public static GameDialog create(int type) {
        return new GameDialog(type);
    }

    public void setListener(GameDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The registered items of this panel: all of them, or only the games (a game type) for the
     * game panel.
     */
    public List<EmojiItem> getItems() {
        List<EmojiItem> result = new ArrayList<>();
        for (EmojiItem item : EmojiRegistry.getAll()) {
            boolean game = item.gameType != 0;
            if ((game || type != TYPE_GAME) && item.resIds != null && item.resIds.length > 0) {
                result.add(item);
            }
        }
        return result;
    }

    public Dialog show(FragmentActivity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(5);
        grid.setBackgroundColor(0xFF2F2B44);
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        int pad = size / 7;
        grid.setPadding(pad, pad, pad, pad);
        for (final EmojiItem item : getItems()) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(item.resIds[item.resIds.length - 1]);
            icon.setPadding(pad, pad, pad, pad);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            grid.addView(icon, params);
        }
        dialog.setContentView(grid);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }
}

/*
 * Lets the user choose one of three sound-quality levels for the current room and confirm a
 * change. The soundQuality field is the shared state. It is seeded from the current room's stored
 * level, overwritten by the three row listeners, repainted by updateSelection, and read by the OK
 * handler. OK closes without asking if the level is unchanged. Otherwise it opens a second
 * confirmation dialog whose positive button passes 10031 and the level to VoiceChatActivity.
 * Cancel closes without any callback.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

public class SoundQualityDialog extends BaseDialogFragment {

  public SoundQualityDialog() {
  }

  public static SoundQualityDialog newInstance() {

    Bundle args = new Bundle();
    SoundQualityDialog fragment = new SoundQualityDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Outside taps do not close it, so only the cancel or OK row ends it.
    dialog.setCanceledOnTouchOutside(false);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams attr = window.getAttributes();
    attr.gravity = Gravity.CENTER;
    window.setAttributes(attr);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    View view = inflater.inflate(R.layout.dialog_sq_select, container, false);
    View cancelView = view.findViewById(R.id.sq_cancel);
    View okView = view.findViewById(R.id.sq_ok);
    View enView = view.findViewById(R.id.en);
    View arView = view.findViewById(R.id.ar);
    View dsView = view.findViewById(R.id.ds);
    final ImageView enIcon = (ImageView) view.findViewById(R.id.en_select_icon);
    final ImageView arIcon = (ImageView) view.findViewById(R.id.ar_select_icon);
    final ImageView dsIcon = (ImageView) view.findViewById(R.id.ds_select_icon);

    final TextView enText = (TextView) view.findViewById(R.id.en_text);
    final TextView arText = (TextView) view.findViewById(R.id.ar_text);
    final TextView dsText = (TextView) view.findViewById(R.id.ds_text);

    // Seeds the selection from the room's stored level so that the highlighted row matches it;
    // values other than 1 and 10 land in updateSelection's default branch.
    soundQuality = RoomPermissions.getRoomSoundQuality(RoomManagerUtils.getCurrentRoom());

    final View dsTargetView =dsView;
    updateSelection(enView, arView, dsView, enIcon, arIcon, dsIcon, enText, arText, dsText);

    dsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The ds row maps to level 1, en to 10 and ar to 0; each listener sets the field and then
        // repaints all three rows.
        soundQuality = 1;
        updateSelection(enView, arView, dsTargetView, enIcon, arIcon, dsIcon, enText, arText, dsText);
      }
    });


    enView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        soundQuality = 10;
        updateSelection(enView, arView, dsTargetView, enIcon, arIcon, dsIcon, enText, arText, dsText);
      }
    });
    arView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        soundQuality = 0;
        updateSelection(enView, arView, dsTargetView, enIcon, arIcon, dsIcon, enText, arText, dsText);
      }
    });


    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissAllowingStateLoss();
      }
    });
    okView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() instanceof VoiceChatActivity) {
          final VoiceChatActivity activity = (VoiceChatActivity) getActivity();
          int level = RoomPermissions.getRoomSoundQuality(RoomManagerUtils.getCurrentRoom());
          // An unchanged level closes the dialog with no confirmation and no callback.
          if (level == soundQuality) {
            dismissAllowingStateLoss();
            return;
          }
          // The text starts as the level-0 message and is replaced for levels 1 and 10.
          String content = getString(R.string.sound_quality_3);
          if (soundQuality == 1) {
            content = getString(R.string.sound_quality_2);
          } else if (soundQuality == 10) {
            content = getString(R.string.sound_quality_1);
          }
          // The confirmation is built on the activity rather than this fragment, so it stays up
          // after this dialog is dismissed below; its cancel button has no listener and changes
          // nothing.
          DialogBuilder.create(activity)
            .setMessage(content)
            .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
            .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Reads soundQuality from this dismissed fragment's field; no row can be tapped
                // after dismissal, so the value is the one selected when OK was tapped.
                activity.onCallback(10031, soundQuality);
              }
            })
            .setGravity(Gravity.START)
            .setCancelable(false)
            .configDialog(DialogBuilder.DEFAULT_STYLE)
            .show();
          // Closes the selector as soon as the confirmation is shown, whichever button is later
          // pressed there.
          dismissAllowingStateLoss();
        }
      }

    });
    return view;
  }

  /**
   * Repaints every row on each call, so exactly one row gets the highlighted background, selected
   * icon and accent text, and the other two are reset; for example, level 10 highlights the en
   * row.
   */
  private void updateSelection(View enView, View arView, View dsView, ImageView enIcon, ImageView arIcon, ImageView dsIcon, TextView enText, TextView arText, TextView dsText) {
    switch (soundQuality) {
      case 10:{
        arView.setBackgroundColor(Color.parseColor("#ffffff"));
        arIcon.setImageResource(R.drawable.unselect);
        enView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        enIcon.setImageResource(R.drawable.selected);
        dsView.setBackgroundColor(Color.parseColor("#ffffff"));
        dsIcon.setImageResource(R.drawable.unselect);
        enText.setTextColor(Color.parseColor("#3576FF"));
        dsText.setTextColor(Color.parseColor("#919191"));
        arText.setTextColor(Color.parseColor("#919191"));

      }
      break;
      case 1:{
        enView.setBackgroundColor(Color.parseColor("#ffffff"));
        enIcon.setImageResource(R.drawable.unselect);
        arView.setBackgroundColor(Color.parseColor("#ffffff"));
        arIcon.setImageResource(R.drawable.unselect);
        dsView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        dsIcon.setImageResource(R.drawable.selected);
        dsText.setTextColor(Color.parseColor("#3576FF"));
        enText.setTextColor(Color.parseColor("#919191"));
        arText.setTextColor(Color.parseColor("#919191"));
      }
      break;
      // Covers level 0 and any other stored value, highlighting the ar row.
      default:{
        enView.setBackgroundColor(Color.parseColor("#ffffff"));
        enIcon.setImageResource(R.drawable.unselect);
        arView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        arIcon.setImageResource(R.drawable.selected);
        dsView.setBackgroundColor(Color.parseColor("#ffffff"));
        dsIcon.setImageResource(R.drawable.unselect);
        arText.setTextColor(Color.parseColor("#3576FF"));
        enText.setTextColor(Color.parseColor("#919191"));
        dsText.setTextColor(Color.parseColor("#919191"));
      }
    }
  }


  /**
   * Starts at 0 but is overwritten in onCreateView before the first repaint.
   */
  int soundQuality = 0;   // 选中的音质等级：0、1或10
}

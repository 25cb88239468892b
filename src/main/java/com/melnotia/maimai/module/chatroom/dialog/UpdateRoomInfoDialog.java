/*
 * Collects a room name (with a count shown out of 20) and a room-type label, then asks
 * EnterRoomHelper to create a sub-room from the user id, that name and the chosen type id. Room
 * info is shared through a static field. newInstance stores the given RoomInfo there, and
 * getCachedRoomInfo falls back to RoomManagerUtils.getCurrentRoom when the field is null.
 * selectedType starts as a placeholder with typeId -1, meaning no type is chosen, until the label
 * adapter reports a selection. Disposables added through addObserver are disposed when the dialog
 * is dismissed.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.chatroom.roomLable.RoomLabelAdapter;
import com.melnotia.maimai.net.model.jce.CreateRoomReq;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomTypeInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class UpdateRoomInfoDialog extends com.mylhyl.circledialog.BaseCircleDialog {

    private String TAG = UpdateRoomInfoDialog.class.getSimpleName();

    /**
     * A RoomInfo set by newInstance takes precedence; only a null field is filled from the current
     * room. Because the field is static, every instance shares it, and a later newInstance
     * replaces it for all of them.
     */
    public static RoomInfo getCachedRoomInfo() {
        if (null == cachedRoomInfo) {
            cachedRoomInfo = RoomManagerUtils.getCurrentRoom();
        }
        return cachedRoomInfo;
    }

    private static RoomInfo cachedRoomInfo;
    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_update_room_info, parent, false);
    }

    /**
     * A typeId of -1 marks that no type is chosen; updateSaveColor and the save click both refuse
     * that value.
     */
    private RoomTypeInfo selectedType;

    private TextView labelView;
    private TextView saveView;
    private TextView titleView;
    private RoomLabelAdapter labelAdapter;
    //房间类型
    private int roomType = -1;
    private boolean tagSelected = false;

    /**
     * Recolours the save text only when a real type is chosen and enableSave is true; a false call
     * leaves the colour as it is.
     */
    private void updateSaveColor(boolean enableSave) {
        if(null != selectedType && selectedType.typeId != -1 && enableSave) {
            saveView.setTextColor(getResources().getColor(R.color.color_dialog_btn_text));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposes after the base dismiss handling, so subscriptions added through addObserver end
        // together with the dialog.
        super.onDismiss(dialog);
        disposeComposite();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getCachedRoomInfo must yield a room here, since its eType is read directly.
        RoomInfo roomInfo = getCachedRoomInfo();
        roomType = roomInfo.eType;
        selectedType = new RoomTypeInfo();
        selectedType.typeId = -1;
        tagSelected = false;
        final EditText editText = (EditText) view.findViewById(com.mosa.mask.R.id.text_edit);
        final TextView countView = (TextView) view.findViewById(com.mosa.mask.R.id.text_count);
        final ListView labelList = (ListView) view.findViewById(R.id.clv_lable);
        titleView = (TextView) view.findViewById(R.id.update_room_title);
        //创建房间
        titleView.setText(ResourceUtils.getString(R.string.room_subroom_create));
        saveView = (TextView) view.findViewById(R.id.text_save);
        labelView = (TextView) view.findViewById(R.id.tv_lable);

        // Any selection replaces selectedType, including a null one. A null selection restores the
        // prompt text and later makes save show the "select a tag" toast. The save colour is
        // rechecked against whether the name field has text.
        labelAdapter = new RoomLabelAdapter(new RoomLabelAdapter.OnLabelSelectedListener() {
            @Override
            public void onLabelSelected(RoomTypeInfo type) {
                tagSelected = true;
                selectedType = type;
                updateSaveColor(!TextUtils.isEmpty(editText.getText().toString()));
                if(type != null) {
                    labelView.setText(ResourceUtils.getFormattedString(R.string.room_tag_, new Object[]{type.name}));
                }else {
                    labelView.setText(ResourceUtils.getString(R.string.room_select_tag));
                }
            }
        });
        labelAdapter.setSelectedType(selectedType);
        labelList.setAdapter(labelAdapter);
        editText.setFocusable(true);
        // The keyboard is requested 200 ms after view setup rather than straight away.
        ThreadUtils2.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(editText);
            }
        }, 200);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only displays the current length over 20, for example "7/20".
                countView.setText(s.toString().length() + "/20");

                long now = System.currentTimeMillis();
                // Non-empty text asks for the enabled colour; empty text passes false, which
                // leaves the colour unchanged.
                if (s.length() > 0) {
                    updateSaveColor(true);
                } else {
                    updateSaveColor(false);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //event.getKeyCode() == 66 换行
                if (event != null && event.getKeyCode() == 66) {
                    return true;
                }
                return false;
            }
        });


        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the global room type list is unset or empty, so an empty
                // label list is never opened.
                if (AppState.roomTypeList.get() == null
                        || AppState.roomTypeList.get().size() == 0) {
                    return;
                }

                // Toggles the label list open or closed and swaps the end arrow: up while the list
                // is open, down while it is closed.
                if (labelList.getVisibility() == View.GONE) {
                    labelList.setVisibility(View.VISIBLE);
                    RtlUtils.setCompoundDrawables(labelView, 0, 0, R.drawable.icon_arrow_up, 0);
                } else {
                    labelList.setVisibility(View.GONE);
                    RtlUtils.setCompoundDrawables(labelView, 0, 0, R.drawable.icon_arrow_down, 0);
                }
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存
                String text = editText.getText().toString();

                // Save needs a non-empty name first, then a real type; each failure shows its own
                // toast and stops.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(R.string.room_please_enter_room_name);
                    return;
                }

                if (selectedType == null || selectedType.typeId == -1) {
                    ToastUtils.showToast(R.string.room_please_select_tag);
                    return;
                }

                //子房间
                getCachedRoomInfo().eType = selectedType.typeId;

                // The dialog closes right after the request is handed off, without waiting for any
                // result.
                EnterRoomHelper
                        .createSubRoom(
                                new CreateRoomReq(
                                        UserInfoHolder.getUserId(), text, selectedType.typeId));
                dismiss();
            }
        });

        //选择标签的名称
        if (AppState.roomTypeList.get() != null &&
                RoomPermissions.getRoomByType(roomType) != null ) {
            selectedType.name = RoomPermissions.getRoomByType(roomType).name;
        }
        // The label view always starts with the generic prompt text, whatever name was copied
        // above.
        labelView.setText(getString(R.string.select_sign));
    }

    private CompositeDisposable disposables;

    /**
     * A new composite is made when none exists or the old one is disposed, because a disposed
     * CompositeDisposable disposes anything added to it instead of keeping it.
     */
    public void addObserver(Disposable observer) {
        if (null == disposables || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(observer);
    }

    /**
     * Keeps the disposed composite; addObserver sees isDisposed and replaces it on the next add.
     */
    public void disposeComposite() {
        if (null != disposables) {
            disposables.dispose();
        }
    }

    /**
     * Synchronized on the class because it writes the static room cache. A null roomInfo leaves
     * getCachedRoomInfo to fall back to the current room. This dialog can be closed with back or
     * with an outside tap.
     */
    public static synchronized UpdateRoomInfoDialog newInstance(RoomInfo roomInfo) {
        UpdateRoomInfoDialog dialog = new UpdateRoomInfoDialog();
        dialog.setCanceledBack(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setGravity(Gravity.CENTER);
        dialog.setBackgroundColor(0);

        cachedRoomInfo = roomInfo;

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Asks the user to choose one of two sex rows and submits the choice as a gender update event.
 * onCreateView only inflates the layout. onActivityCreated sizes the window and wires the rows,
 * whose listeners restyle both rows and store 2 or 1 in selectedSex. Confirm sends the update only
 * when a row has been chosen; the dialog then stays open until a result event arrives, closing on
 * success and showing the failure message otherwise.
 */
package com.melnotia.maimai.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SexSelectDialog extends BaseDialogFragment {

    PowerTextView confirmView;

    /**
     * 0 means no row chosen yet; the male row sets 2 and the female row sets 1, and that value is
     * what confirm sends.
     */
    private int selectedSex = 0;
    /**
     * The arguments are an empty Bundle; the dialog takes no input.
     */
    public static SexSelectDialog newInstance() {
        SexSelectDialog dialogFragment = new SexSelectDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bind();
        Window window = getDialog().getWindow();
        // ColorDrawable(0) is a fully transparent colour, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is fixed at 270 dp converted to pixels by ResourceUtils.dp2px; the height
        // follows the content.
        params.width = ResourceUtils.dp2px(mActivity,270);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // These lookups work because onCreateView has already returned the inflated layout by the
        // time onActivityCreated runs.
        confirmView = (PowerTextView) findViewById(R.id.help_confirm);
        final View maleView = findViewById(R.id.ll_sex_male);
        final View femaleView = findViewById(R.id.ll_sex_female);
        final ImageView iv_male = (ImageView) findViewById(R.id.iv_sex_male);
        final ImageView iv_female = (ImageView) findViewById(R.id.iv_sex_female);
        final TextView tv_male = (TextView)findViewById(R.id.tv_sex_male);
        final TextView tv_female = (TextView)findViewById(R.id.tv_sex_female);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen, a toast asks for a selection, nothing is sent and the
                // dialog stays open.
                if (selectedSex == 0){
                    ToastUtils.showToast(R.string.please_select_sex);
                }else{
                    // The dialog is not dismissed here; it closes only when an
                    // UpdateInfoSuccessEvent arrives.
                    sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Gender, selectedSex));
                }
            }
        });

        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //graphic
                iv_male.setImageResource(R.drawable.lang_selected);
                // Both rows are restyled on each tap, so only the tapped row shows the selected
                // icon and highlight colour.
                tv_male.setTextColor(Color.parseColor("#04DEC8"));

                iv_female.setImageResource(R.drawable.lang_unselect);
                tv_female.setTextColor(ResourceUtils.getColor(R.color.color_333333));

                selectedSex = 2;
            }
        });

        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //graphic
                iv_female.setImageResource(R.drawable.lang_selected);
                tv_female.setTextColor(Color.parseColor("#04DEC8"));

                iv_male.setImageResource(R.drawable.lang_unselect);
                tv_male.setTextColor(ResourceUtils.getColor(R.color.color_333333));

                selectedSex = 1;
            }
        });


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_sex_select, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfoFailed(LoginInterface.ModifyUserInfoFailedEvent event) {
        if (event != null) {
            // On failure the dialog stays open with the earlier choice, so the user can confirm
            // again.
            dismissProgress();
            ToastUtils.showToast(event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfoSuccess(LoginInterface.UpdateInfoSuccessEvent event) {
        if (event != null) {
            dismissAllowingStateLoss();
        }
    }

}

/*
 * Lets the user pick one of three app languages and, on confirm, switches the locale and
 * relaunches the home screen. onCreateView seeds languageCode from the current locale and paints
 * the rows. Each row tap rewrites languageCode and calls applyLanguageSelection to repaint the
 * rows and the confirm button. The confirm listener compares that same languageCode with the live
 * locale, so this field is the state the listeners share.
 */
package com.melnotia.maimai.mine;

import android.app.Dialog;
import android.content.Intent;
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

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.LocaleUtils;

public class LanguageDialog extends BaseDialogFragment {

    /**
     * Kept as a field so applyLanguageSelection can restyle it after every tap. It is bound in
     * onCreateView before the first applyLanguageSelection call, which dereferences it.
     */
    PowerTextView confirmView;

    /**
     * The "en" default only holds until onCreateView overwrites it with the current locale's
     * language. After that, only the row listeners change it, to "en", "ar" or "tr".
     */
    String languageCode = "en";
    /**
     * The arguments are an empty Bundle: the dialog takes no input and reads the current language
     * itself.
     */
    public static LanguageDialog newInstance() {
        LanguageDialog dialogFragment = new LanguageDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog      dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not dismiss it; the close view and a confirm with a
        // changed language are what dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        Window      window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // A transparent window background means only the inflated layout's own drawing shows
        // around the content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // attachToRoot is false because the fragment adds the returned view itself.
        View    view = inflater.inflate(R.layout.dialog_lang_select, container, false);
        confirmView = view.findViewById(R.id.help_confirm);
        final View closeView = view.findViewById(R.id.close);
        final View enView = view.findViewById(R.id.en);
        final View arView = view.findViewById(R.id.ar);
        final View trView = view.findViewById(R.id.tr);
        final ImageView enIcon = view.findViewById(R.id.en_select_icon);
        final ImageView arIcon = view.findViewById(R.id.ar_select_icon);
        final ImageView trIcon = view.findViewById(R.id.tr_select_icon);
        // Seeding from the live locale makes the first repaint highlight the active language and
        // give confirm its flat style. Example: locale "tr" highlights the tr row; a language
        // other than en, ar or tr highlights no row.
        languageCode =  LocaleUtils.getLocale().getLanguage();
        applyLanguageSelection(enView,arView,trView,enIcon,arIcon,trIcon);


        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if current language equals to selected Language do nothing
                if (LocaleUtils.getLocale().getLanguage().equals(languageCode)){
                    return;
                }

                //切换语言
                LocaleUtils.setLocale(languageCode);
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws if the
                // host's state has already been saved.
                dismissAllowingStateLoss();
                //重启app
                if (getActivity() != null){
                    // When the fragment is detached, the locale is still changed but nothing is
                    // relaunched.
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("EXTRA_EXIT","EXTRA_RESTART_STRING");
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a HomePageActivity is already in the task,
                    // the activities above it are finished and it receives this intent, together
                    // with the EXTRA_EXIT extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        enView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap only changes the pending choice; nothing is applied until confirm.
                // Example: with locale "ar", tapping this row sets "en", highlights the en row and
                // gives confirm its gradient.
                languageCode = "en";
                applyLanguageSelection(enView,arView,trView,enIcon,arIcon,trIcon);
            }
        });

        arView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageCode = "ar";
                applyLanguageSelection(enView,arView,trView,enIcon,arIcon,trIcon);
            }
        });

        trView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageCode = "tr";
                applyLanguageSelection(enView,arView,trView,enIcon,arIcon,trIcon);
            }
        });

        return view;
    }

    /**
     * Paints the row matching languageCode with #f3f3f3 and the selected icon, and the other rows
     * white. Only "en", "ar" and "tr" are handled; any other code leaves the rows as they are.
     * confirmView must already be bound when this runs.
     */
    private void applyLanguageSelection(View enView,View arView,View trView,ImageView enIcon,ImageView arIcon,ImageView trIcon) {
        if ("en".equals(languageCode)){
            //graphic
            trView.setBackgroundColor(Color.parseColor("#ffffff"));
            trIcon.setImageResource(R.drawable.lang_unselect);
            arView.setBackgroundColor(Color.parseColor("#ffffff"));
            arIcon.setImageResource(R.drawable.lang_unselect);
            enView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            enIcon.setImageResource(R.drawable.lang_selected);


        }else if ("ar".equals(languageCode)){
            //graphic
            enView.setBackgroundColor(Color.parseColor("#ffffff"));
            enIcon.setImageResource(R.drawable.lang_unselect);
            trView.setBackgroundColor(Color.parseColor("#ffffff"));
            trIcon.setImageResource(R.drawable.lang_unselect);
            arView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            arIcon.setImageResource(R.drawable.lang_selected);
        }else if ("tr".equals(languageCode)){
            //graphic
            enView.setBackgroundColor(Color.parseColor("#ffffff"));
            enIcon.setImageResource(R.drawable.lang_unselect);
            arView.setBackgroundColor(Color.parseColor("#ffffff"));
            arIcon.setImageResource(R.drawable.lang_unselect);
            trView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            trIcon.setImageResource(R.drawable.lang_selected);
        }
        // The confirm style is judged against the live locale, not the previously tapped row. A
        // choice equal to the current language gets the flat fill, and a click then returns early;
        // any other choice gets the two-colour gradient.
        if (LocaleUtils.getLocale().getLanguage().equals(languageCode)){
            confirmView.setBgGradientColor(new int[]{0xFFF3F3F3,0xFFF3F3F3});
            confirmView.setTextColor(0xFFFFFFFF);
        }else {
            confirmView.setBgGradientColor(new int[]{0xFF04DEC8,0xFF56C1FD});
            confirmView.setTextColor(0xFFFFFFFF);
        }

    }


}

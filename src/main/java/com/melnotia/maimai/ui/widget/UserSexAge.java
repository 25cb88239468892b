/*
 * Shows a pill with a sex icon and an age. setSexAndAge picks the background color and the icon
 * from sex codes 1 and 2, and shows no icon for any other code. Every constructor inflates the
 * sex_age layout and looks up the container, the icon and the age text.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

public class UserSexAge extends LinearLayout{
    private ImageView sexIcon;
    private TextView ageText;

    private PowerLinearLayout container;
    public UserSexAge(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing true attaches the inflated views as children of this view, so the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(com.dallevex.keke.R.layout.sex_age, UserSexAge.this, true);
        container = (PowerLinearLayout) findViewById(R.id.user_sex_and_age_container);
        sexIcon = (ImageView) findViewById(R.id.user_sex);
        ageText = (TextView) findViewById(R.id.user_age);
    }

    public UserSexAge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserSexAge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setSexAndAge(int sex, int age){
        if(sex == 1){
            container.setBgColor(Color.parseColor("#FF7397"));
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.girl);
            // The age text is always set, but it is shown only for a positive age; 0 or a negative
            // age hides it.
            ageText.setText("" + age);
            if(age > 0) {
                ageText.setVisibility(View.VISIBLE);
            } else {
                ageText.setVisibility(View.GONE);
            }
        } else if (sex == 2){
            container.setBgColor(Color.parseColor("#36BCFF"));
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.boy);
            ageText.setText("" + age);
            if(age > 0) {
                ageText.setVisibility(View.VISIBLE);
            }else {
                ageText.setVisibility(View.GONE);
            }
        } else {
            // For any other sex code the icon is hidden. When the age is not positive, the whole
            // view is set GONE. The other branches only change the children, so a reused view has
            // to be made visible again by its caller.
            container.setBgColor(Color.parseColor("#04DEC8"));
            sexIcon.setVisibility(View.GONE);
            ageText.setText("" + age);
            if(age > 0) {
                ageText.setVisibility(View.VISIBLE);
            } else {
                ageText.setVisibility(View.GONE);
                setVisibility(View.GONE);
            }
        }
    }
}

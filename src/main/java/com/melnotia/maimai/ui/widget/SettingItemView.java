/*
 * Builds a settings row from setting_item_layout with a title, optional content text, an arrow, a
 * red dot and an optional switch. initView inflates the layout, reads the XML attributes, looks up
 * the children and applies the attribute values. Every constructor calls it, so the setters can
 * rely on the children existing.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.master.common.R;

public class SettingItemView extends LinearLayout {
    private String titleText;
    private String contentText;
    /**
     * Only set from XML. When it is false, getSwitch returns false even if the switch has been
     * checked through setSwitch.
     */
    private boolean showSwitch;
    private TextView titleView;
    private TextView contentView;
    private ImageView arrowView;
    private View redCircleView;
    private SwitchButton switchButton;
    //默认显示箭头
    private boolean showArrow = true;

    /**
     * 隐藏红点
     */
    public void hideRedCircle() {
        // Unlike setContent and setTitle, this has no null check and relies on initView having
        // found the view.
        redCircleView.setVisibility(View.GONE);
    }

    /**
     * 显示红点
     */
    public void showRedCircle() {
        redCircleView.setVisibility(View.VISIBLE);
    }

    public SettingItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.setting_item_layout, this);
        // Must run before the values below are applied. Without attrs, as with the one-argument
        // constructor, the title is null, the arrow is shown and the switch is hidden.
        loadAttributes(attrs);
        titleView = (TextView) findViewById(R.id.setting_title);
        redCircleView = findViewById(R.id.red_circle);
        contentView = (TextView) findViewById(R.id.setting_content);
        arrowView = (ImageView) findViewById(R.id.setting_arrow);
        switchButton = (SwitchButton) findViewById(R.id.setting_switch);
        switchButton.setVisibility(showSwitch ? VISIBLE : GONE);
        titleView.setText(titleText);
        // Empty or missing content leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
        if (showArrow) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports false when the row was not declared as a switch, or when the switch view was not
     * found.
     */
    public boolean getSwitch() {
        if (!showSwitch) {
            return false;
        }
        return switchButton == null ? false : switchButton.isChecked();
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public TextView getmTitleView() {
        return titleView;
    }

    public void setContent(String content) {
        if (contentView != null) {
            // Also makes the content visible, which undoes an earlier setContentVisibility(GONE).
            contentView.setText(content);
            contentView.setVisibility(VISIBLE);
        }

    }

    public void setContentVisibility(int isVisibility) {
        contentView.setVisibility(isVisibility);
    }

    public void setSwitch(boolean selected) {
        switchButton.setChecked(selected);
    }

    public void setSwitchFast(boolean selected) {
        switchButton.setCheckedImmediately(selected);
    }

    /**
     * The listener goes on the switch itself, not on the whole row.
     */
    public void setSwitchListener(OnClickListener listener) {
        switchButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }


    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Attribute values are read inside try so the TypedArray is recycled even if a read
        // throws.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        try {
            titleText = typedArray.getString(R.styleable.SettingItemView_setTitle);
            contentText = typedArray.getString(R.styleable.SettingItemView_setContent);
            // The arrow defaults to shown and the switch to hidden when the attribute is absent.
            showArrow = typedArray.getBoolean(R.styleable.SettingItemView_setShowArrow, true);
            showSwitch = typedArray.getBoolean(R.styleable.SettingItemView_isSwitch, false);
        } finally {
            typedArray.recycle();
        }
    }
}

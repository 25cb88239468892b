/*
 * Builds a title and content row from user_info_cell_layout. The text and an optional content
 * color come from XML attributes, and setters update them later. initView reads the attributes
 * before applying them, and every constructor calls it.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.master.common.R;

public class UserInfoCell extends LinearLayout {
    private String titleText;
    private String contentText;
    private TextView titleView;
    private TextView contentView;

    /**
     * 内容字体颜色，为 {@link Color#TRANSPARENT} 时不设置
     */
    private int contentTextColor;

    public UserInfoCell(Context context) {
        super(context);
        initView(context, null);
    }

    public UserInfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserInfoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.user_info_cell_layout, this);
        // Must run before the text and color below are applied, because it fills the fields they
        // read.
        loadAttributes(attrs);
        titleView = (TextView) findViewById(R.id.info_cell_title);
        contentView = (TextView) findViewById(R.id.info_cell_content_text);
        titleView.setText(titleText);
        contentView.setText(contentText);
        if (contentTextColor != Color.TRANSPARENT) {
            contentView.setTextColor(contentTextColor);
        }
    }

    public void setContent(String content) {
        if (contentView != null) {
            try {
                // Any exception from setText is swallowed, and the color below is applied anyway.
                contentView.setText(content);
            } catch (Throwable tr) {

            }
            // Resets the color to color_222222 on every call, which overrides both the XML color
            // and setContentColor. Call setContentColor after setContent to keep a custom color.
            contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
        }
    }

    public void setContentColor(int contentTextColor) {
        // TRANSPARENT is treated as "no color" and ignored, matching the attribute default.
        if (contentTextColor != Color.TRANSPARENT) {
            contentView.setTextColor(contentTextColor);
        }
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }


    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserInfoCell);
        try {
            titleText = typedArray.getString(R.styleable.UserInfoCell_infoTitle);
            contentText = typedArray.getString(R.styleable.UserInfoCell_infoContent);
            // Defaults to TRANSPARENT, which initView reads as "keep the layout's color".
            contentTextColor = typedArray.getColor(R.styleable.UserInfoCell_infoContentTextColor, Color.TRANSPARENT);
        } finally {
            typedArray.recycle();
        }
    }
}

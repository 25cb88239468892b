/*
 * Lays out a horizontal row of level icons, each loaded through ImageLoader2 from a UserIconBean
 * list. addIcons builds that list from an optional hide icon plus rich and charm level values,
 * which RoomUserLevel.LevelFactory turns into resource URIs. It orders rich and charm by richFirst
 * and hands the list to setIcon. setIcon reuses the ImageView children by position, adds new ones
 * when needed and removes leftovers, so repeated calls don't keep growing the row.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnotia.maimai.net.model.user.UserIconBean;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.roomManager.pojo.RoomUserLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.master.common.R;

public class UserLevelView extends LinearLayout {

    /**
     * 富豪等级是否优先
     */
    private boolean richFirst;
    /**
     * Set to 4dp and used as the end margin between icons; the last icon gets none.
     */
    private int iconMargin;

    public UserLevelView(Context context) {
        super(context);
        initView(context, null);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        setOrientation(HORIZONTAL);
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.UserLevelView);
            // Defaults to false, which puts the charm icon before the rich icon.
            richFirst = typedArray.getBoolean(R.styleable.UserLevelView_rich_first, false);
            typedArray.recycle();
        }

        iconMargin = ResourceUtils.dp2px(context, 4);
    }

    /**
     * Reuses the child at index if it is an ImageView and resets its end margin. Otherwise it
     * creates a 15dp-tall SafeImageView and appends it to the end of the row.
     */
    private ImageView obtainIconView(int index, boolean last) {
        ImageView icon;
        if (index < getChildCount() && getChildAt(index) instanceof ImageView) {
            icon = (ImageView) getChildAt(index);
            LinearLayout.LayoutParams lp = (LayoutParams) icon.getLayoutParams();
            // A reused icon needs its margin reset, because an icon that was in the middle last
            // time may be last now.
            lp.setMarginEnd(last ? 0 : iconMargin);
            icon.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtils.dp2px(getContext(), 15));
            if (!last) {
                lp.setMarginEnd(iconMargin);
            }
            icon = new SafeImageView(getContext());
            icon.setLayoutParams(lp);
            addView(icon);
        }

        return icon;
    }

    public void setIcon(List<UserIconBean> userIcons) {

        if (userIcons != null && userIcons.size() > 0) {


            Iterator<UserIconBean> it = userIcons.iterator();
            int index = 0;
            final int size = userIcons.size();
            // m is the position of the last entry in the input list, and it is compared with the
            // count of icons shown so far.
            final int m = size - 1;
            while (it.hasNext()) {
                UserIconBean userIcon = it.next();

                // An entry with an empty icon is skipped without using up an index, so it leaves
                // no gap among the children.
                if (TextUtils.isEmpty(userIcon.icon)) continue;

                ImageView icon = obtainIconView(index, m == index);

                index++;
                ImageLoader2.load(getContext(), icon, userIcon.icon);
            }

            // 移除多余的图标
            for (int i = getChildCount() - 1; i >= index; i--) {
                removeViewAt(i);
            }

        } else {

            // A null or empty list clears the whole row.
            if (getChildCount() > 0) {
                removeAllViews();
            }

        }
    }


    public void addIcons(int level, String hideIcon, int richLevel) {
        addIcons(level, hideIcon, richLevel, 0);
    }

    public void addIcons(int richLevel, int charmLevel) {
        addIcons(0, null, richLevel, charmLevel);
    }

    public void addIcons(int level, String hideIcon, int richLevel, int charmLevel) {

        List<UserIconBean> icons = new ArrayList<>();

        // A hide icon, when given, always comes first, with type 3.
        if(!TextUtils.isEmpty(hideIcon)) {
            UserIconBean hideBean = new UserIconBean();
            hideBean.icon = hideIcon;
            hideBean.type = 3;
            icons.add(hideBean);
        }

        RoomUserLevel roomLevel = RoomUserLevel.LevelFactory.fromRichValue(richLevel);
        UserIconBean richBean = null;
        // A rich icon is added only when richLevel is nonzero and the factory returns a nonzero
        // resource id. It is built as an android.resource URI on this app's package, so
        // ImageLoader2 loads it like any other icon string.
        if (richLevel != 0 && roomLevel.richLevelTitle != 0) {
            richBean = new UserIconBean();
            richBean.icon = "android.resource://" + getContext().getPackageName() + "/" + roomLevel.richLevelTitle;
            richBean.type = 1;
        }

        roomLevel = RoomUserLevel.LevelFactory.fromCharmValue(charmLevel);
        UserIconBean charmBean = null;
        if (charmLevel != 0 && roomLevel.charmLevelIcon != 0) {
            charmBean = new UserIconBean();
            charmBean.icon = "android.resource://" + getContext().getPackageName() + "/" + roomLevel.charmLevelIcon;
            charmBean.type = 2;
        }

        // The hide icon is already first; only the rich and charm icons swap order here.
        if (richFirst) {
            if (richBean != null) {
                icons.add(richBean);
            }
            if (charmBean != null) {
                icons.add(charmBean);
            }
        } else {
            if (charmBean != null) {
                icons.add(charmBean);
            }
            if (richBean != null) {
                icons.add(richBean);
            }
        }

        setIcon(icons);
    }
}

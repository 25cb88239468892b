/*
 * Shows a centred dialog where the user picks one of several recharge bag configs from a grid,
 * then previews the chosen config's title, descriptions and image. The configs travel through the
 * fragment arguments, from newInstance to onCreate. onActivityCreated then sizes the window, binds
 * the views and wires the grid, in that order, because initData uses fields that initView sets. A
 * tap on a grid cell goes to selectItem, which moves the adapter's highlight and refills the
 * preview views. The view held in closeButton opens the recharge screen and dismisses the dialog.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.model.room.RechargeBagConfig;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

import java.util.ArrayList;
import java.util.List;

public class FirstRechargeDialog extends BaseDialogFragment {

    /**
     * Bundle key: newInstance writes the config list under it and onCreate reads it back.
     */
    private static final String KEY_CONFIGS = "Key_Configs";

    /**
     * Callers must pass an ArrayList of configs, because the list is cast to one before it goes
     * into the Bundle; storing it in the arguments lets it survive fragment re-creation.
     */
    public static FirstRechargeDialog newInstance(List<RechargeBagConfig> configs) {
        FirstRechargeDialog dialog = new FirstRechargeDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_CONFIGS, (ArrayList<? extends Parcelable>) configs);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * Moves the highlight first and then looks up the item; if getItem yields null, the highlight
     * has still moved but the preview views keep their earlier content.
     */
    private void selectItem(int position) {
        adapter.setSelectedPosition(position);
        RechargeBagConfig config = adapter.getItem(position);
        if (null == config) {
            return;
        }
        titleView.setText(config.getTitle());
        descView.setText(config.getDescribe());
        // A null or empty extra description hides its row with GONE, so the row takes no space;
        // otherwise the row is shown and filled.
        descExtView.setVisibility(TextUtils.isEmpty(config.getDescribeExt()) ? View.GONE : View.VISIBLE);
        descExtView.setText(config.getDescribeExt());

        ImageLoader2.load(mActivity, imageView, config.getImg());
    }
    /**
     * Starts as an empty list and is replaced in onCreate when arguments exist; its size sets the
     * grid's column count.
     */
    private List<RechargeBagConfig> configs = new ArrayList<>();

    private RecyclerView recyclerView;
    private View closeButton;
    private TextView titleView;
    private TextView descView;
    private TextView descExtView;
    private ImageView imageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            configs = getArguments().getParcelableArrayList(KEY_CONFIGS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_first_recharge, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: initWindow needs the dialog window, initView binds the fields, and
        // initData then uses those fields and calls selectItem(0).
        super.onActivityCreated(savedInstanceState);
        initWindow();
        initView();
        initData();
    }

    /**
     * The transparent window background lets the layout's own shape show, and the 0.5 dim darkens
     * what lies behind; the width is fixed at 348dp converted to pixels, while the height wraps
     * the content.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        params.width = ResourceUtils.dp2px(getContext(), 348);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void initView() {
        recyclerView = findViewById(R.id.rcv_room_firstrecharge);
        closeButton = findViewById(R.id.btn_room_firstrecharge);
        titleView = findViewById(R.id.tv_room_firstrecharge_title);
        descView = findViewById(R.id.tv_room_firstrecharge_desc);
        descExtView = findViewById(R.id.tv_room_firstrecharge_descext);
        imageView = findViewById(R.id.iv_room_firstrecharge_image);

        // The content container is given a three-colour gradient border.
        PowerLinearLayout contentView = findViewById(R.id.ll_room_firstrecharge_content);
        contentView.setBorderGradientColor(new int[]{
                Color.parseColor("#FFCD1D2C"),Color.parseColor("#FFE6A85F"),Color.parseColor("#FFFF5555") });
    }

    private void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge screen from the host activity and then dismisses, using the
                // state-loss-tolerant call so the dismiss also works after state is saved.
                ActivityLauncher.openRecharge(mActivity,null);
                dismissAllowingStateLoss();
            }
        });
        // Column count is min(size, 3) but at least 1, e.g. 2 configs give 2 columns and 5 configs give 3.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity,Math.max(1, configs.size() < 3 ? configs.size() : 3)));
        // Gives every item at adapter position 3 or higher a 5dp top gap. With three columns this
        // spaces each row after the first: position 4 gets the gap and position 2 does not. With
        // fewer than three configs, no item gets one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position >= 3) {
                    outRect.top = ResourceUtils.dp2px(mActivity,5);
                }
            }
        });

        // Assigned here, before selectItem(0) below; selectItem must not run before this line.
        adapter = new RechargeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(configs);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectItem(position);
            }
        });
        // Preselects the first config, so the preview is filled as soon as the dialog opens.
        selectItem(0);
    }

    private RechargeAdapter adapter;

    /**
     * Binds one grid cell per config. Each cell is a name label drawn in either the selected style
     * or the unselected style.
     */
    private static class RechargeAdapter extends PTBaseAdapter<RechargeBagConfig, BaseViewHolder> {
        /**
         * Defaults to 0, which matches the selectItem(0) call made when the dialog is set up.
         */
        private int selectedPosition;

        /**
         * Cell width in pixels. The value 0 means it has not been computed yet, and it is computed
         * once, on the first bind.
         */
        private int itemWidth;

        public RechargeAdapter() {
            super(R.layout.item_dialog_firstrecharge);
        }

        @Override
        protected void convert(BaseViewHolder helper, RechargeBagConfig item) {
            // Splits the RecyclerView's measured width into min(count, 3) equal parts. For
            // example, 1044px with 5 items gives 348px per cell, and with 2 items gives 522px. The
            // RecyclerView must already be measured by the first bind, and the cached width is not
            // recomputed later.
            if (itemWidth == 0) {
                if (getItemCount() >= 3) {
                    itemWidth = getRecyclerView().getMeasuredWidth() / 3;
                } else {
                    itemWidth = getRecyclerView().getMeasuredWidth() / getItemCount();
                }
            }

            // Forces the computed width onto each cell, so the cells fill a row exactly, whatever
            // width the item layout declares.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)
                    helper.itemView.getLayoutParams();
            params.width = itemWidth;
            helper.itemView.setLayoutParams(params);

            PowerTextView textView = helper.getView(R.id.tv_item_firstrecharge_name);
            textView.setText(item.getName());
            // The selected cell gets a filled background, no border and white text; every other
            // cell gets a light background, a 1dp border and coloured text.
            if (helper.getAdapterPosition() == selectedPosition) {
                textView.setBgColor(Color.parseColor("#FFFF6002"));
                textView.setBorderColor(ResourceUtils.getColor(R.color.transparent));
                textView.setBorderWidth(0);
                textView.setTextColor(ResourceUtils.getColor(R.color.white));
            } else {
                textView.setBgColor(Color.parseColor("#FFFFF7F0"));
                textView.setBorderColor(Color.parseColor("#FFB3583C"));
                textView.setBorderWidth(ResourceUtils.dp2px(mContext,1));
                textView.setTextColor(Color.parseColor("#FFB3583B"));
            }

        }

        /**
         * notifyDataSetChanged rebinds every cell, so the old highlight is cleared as well as the
         * new one drawn.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}

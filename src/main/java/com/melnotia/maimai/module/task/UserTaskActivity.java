/*
 * Task screen with two TaskFragment pages and a sign-in button. Tapping the button shows loading
 * and fetches a TaskDaily through getTaskSignList; a successful response opens SignTaskDialog with
 * it, errors toast their message, and onFinish hides loading. TabPagerAdapter pairs the fragments
 * with titles, and a MagicIndicator navigator follows the pager with tappable titles and a
 * fixed-width line.
 */
package com.melnotia.maimai.module.task;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.TabPagerAdapter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class UserTaskActivity extends BaseActivity {

    private ViewPager viewPager;
    private MagicIndicator indicator;
    private TabPagerAdapter pagerAdapter;
    TextView signInButton;
    private List<String> titles = new ArrayList<>();
    /**
     * Last sign dialog opened; onDestroy dismisses it so it does not stay on after the activity.
     */
    BaseDialogFragment signDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        FirstTimeTracker.trackFirstEvent("Show_Task");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (signDialog != null) {
            signDialog.dismissAllowingStateLoss();
        }
    }

    private void initViews() {
        signInButton = (TextView) findViewById(R.id.task_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown here and hidden only in onFinish below.
                showLoading();
                UserTaskActivity.this.addDisposable(MaiMaiAgent.getTaskSignList().subscribeWith(new HttpObserver<HttpResponse<TaskDaily>>() {

                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    protected void onSuccess(HttpResponse<TaskDaily> response) {
                        // A response with success false opens nothing and shows no message.
                        if (response.success) {
                            TaskDaily task = response.data;
                            // Each success replaces the field, so onDestroy dismisses only the
                            // latest dialog.
                            signDialog = SignTaskDialog.newInstance(task);
                            signDialog.showAllowingStateLoss(getSupportFragmentManager(), "SignTaskDialog");
                        }
                    }
                }));
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_task);
        indicator = (MagicIndicator) findViewById(R.id.mic_task);
        // Titles go in the same order as the fragments: the first pairs with
        // TaskFragment.newInstance(1), the second with newInstance(2).
        titles.add(ResourceUtils.getString(R.string.tasks_improvement));
        titles.add(ResourceUtils.getString(R.string.tasks_daily_sign));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(TaskFragment.newInstance(1));
        fragments.add(TaskFragment.newInstance(2));
        // The adapter matches pages and titles by index, so both lists need the same length and
        // order.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the navigator width instead of scrolling
        // them.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The count comes from the pager adapter, so there is one title per page.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#979797"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333330"));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title jumps the pager to that page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(ResourceUtils.dp2px(getContext(), 4));
                indicator.setLineWidth(ResourceUtils.dp2px(getContext(), 21));
                indicator.setColors(Color.parseColor("#04DEC8"));
                // MODE_EXACTLY draws the line at the fixed 21dp width rather than the title's
                // width; it is 4dp high with 2dp corners.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(ResourceUtils.dp2px(getContext(), 2));
                return indicator;
            }

        });
        indicator.setNavigator(navigator);
        // bind sends the pager's scroll and selection events to the indicator, so the line and
        // title colors follow swipes.
        ViewPagerHelper.bind(indicator, viewPager);
    }

}

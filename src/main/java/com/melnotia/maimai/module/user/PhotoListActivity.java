/*
 * Pages through a list of photo URLs passed in the launching intent, one PhotoFragment per page,
 * with a "current/total" label. readIntent must run before initView, because the adapter and the
 * label read the list, start position and count that it sets.
 */
package com.melnotia.maimai.module.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends BaseActivity {
    private ViewPager photoPager;
    private List<String> photoUrls = new ArrayList<>();
    private int currentPosition=0;
    private TextView positionView;
    private int photoCount=0;

    private void readIntent() {
        // The list may be null when the extra is missing. The count and the adapter both treat
        // that as zero photos.
        photoUrls = getIntent().getStringArrayListExtra("maimai_phone_list");
        currentPosition = getIntent().getIntExtra("maimai_phone_posiotion", 0);
        photoCount = photoUrls!=null?photoUrls.size():0;
    }

    private void initView() {
        photoPager = (ViewPager) findViewById(R.id.photo_list);
        positionView = (TextView) findViewById(R.id.photo_position);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager.setAdapter(adapter);
        // Keeps up to eight pages on each side of the current one alive, so nearby photos keep
        // their fragments when the user swipes back to them.
        photoPager.setOffscreenPageLimit(8);
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page index 2 of 5 shows "3/5".
                positionView.setText((position + 1) + "/" + photoCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        photoPager.setCurrentItem(currentPosition);

        // Set by hand because selecting position 0 on a fresh pager changes nothing, so
        // onPageSelected is not called for it.
        positionView.setText((currentPosition + 1) + "/" + photoCount);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initView();
        StatusBarUtils.fitStatusBar(this,positionView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_list;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }


    private class PhotoPagerAdapter extends FragmentPagerAdapter {

        private PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return photoUrls!=null?photoUrls.size():0;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a page whose fragment it has not already
            // created.
            return PhotoFragment.newInstance(photoUrls.get(position));
        }
    }

}

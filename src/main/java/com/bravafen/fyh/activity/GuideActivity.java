/*
 * Shows three guide pages from a fixed list in a ViewPager and ends the guide from the third
 * page's enter button. initView inflates every page up front, so the pager adapter only attaches
 * and detaches the same View objects. The button's click reaches onClick, which records that the
 * first launch is over, opens MainActivity and finishes, so Back does not return here.
 */
package com.bravafen.fyh.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravafen.fyh.R;
import com.bravafen.fyh.db.DaoSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * First-launch guide: three pages in a ViewPager; the last page's button marks the first launch
 * done and opens the home screen.
 */
public class GuideActivity extends BaseActivity {
    private final List<View> pages = new ArrayList<View>();

    @Override
    protected int getContentViewResId() {
        return R.layout.acitivity_guide;
    }

    @Override
    protected boolean isNeedTitle() {
        return false;
    }

    @Override
    protected void initView(View contentView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        pages.add(inflater.inflate(R.layout.guide_one, null));
        pages.add(inflater.inflate(R.layout.guide_two, null));
        pages.add(inflater.inflate(R.layout.guide_three, null));
        // Index 2 is the third page, the one that holds enter_btn; its clicks go to onClick below.
        pages.get(2).findViewById(R.id.enter_btn).setOnClickListener(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Each page view is added to the container and returned as its own key, which is why
            // isViewFromObject can compare with ==.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page is removed on destroy so the same view can be added again when the user
                // swipes back, since a view can have only one parent.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.enter_btn) {
            DaoSharedPreferences.getInstance().setIsFirstLogin(false);
            startIntent(MainActivity.class);
            finish();
        }
    }
}

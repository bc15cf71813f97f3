/*
 * Shows the map layout under a titled bar with a back icon and sets up nothing else.
 */
package com.bravafen.fyh.activity;

import android.view.View;

import com.bravafen.fyh.R;

public class MapActivity extends BaseActivity {
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_map;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "地图", getResources().getDrawable(R.drawable.back_ic));
    }
}

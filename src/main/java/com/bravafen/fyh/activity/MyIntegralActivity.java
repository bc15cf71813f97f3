/*
 * Shows the activity_my_integral layout under a titled bar with a back icon and sets up nothing
 * else.
 */
package com.bravafen.fyh.activity;

import android.view.View;

import com.bravafen.fyh.R;

public class MyIntegralActivity extends BaseActivity {
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "我的积分", getResources().getDrawable(R.drawable.back_ic));
    }
}

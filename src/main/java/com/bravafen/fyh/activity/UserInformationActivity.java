/*
 * Shows the fixed user notice from a string resource under a back-arrow title; it makes no request
 * and holds no state.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.TextView;

import com.bravafen.fyh.R;

/**
 * 用户须知, shown over the login and register screens.
 */
public class UserInformationActivity extends BaseActivity {

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_user_information;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "用户须知", getResources().getDrawable(R.drawable.back_ic));
        TextView yhxz_tv = (TextView) findViewById(R.id.yhxz_tv);
        yhxz_tv.setText(R.string.yhxz_string);
    }
}

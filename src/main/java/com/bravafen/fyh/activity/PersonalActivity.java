/*
 * Shows the personal center: the stored user's avatar and name when someone is signed in,
 * otherwise a login link. DaoSharedPreferences.getUser() decides which of login_tv and name_tv is
 * visible, both when the screen is built and after the login screen returns. Each other row opens
 * its own screen through startIntent.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravafen.fyh.R;
import com.bravafen.fyh.db.DaoSharedPreferences;

public class PersonalActivity extends BaseActivity {

    private ImageView photo_iv;
    /**
     * login_tv and name_tv are shown one at a time: the login link when no user is stored, the
     * name when one is.
     */
    private TextView login_tv, name_tv;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "个人中心", getResources().getDrawable(R.drawable.back_ic));

        photo_iv = (ImageView) findViewById(R.id.photo_iv);
        login_tv = (TextView) findViewById(R.id.login_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);

        login_tv.setOnClickListener(this);
        findViewById(R.id.information_layout).setOnClickListener(this);
        findViewById(R.id.collect_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        findViewById(R.id.integral_layout).setOnClickListener(this);
        findViewById(R.id.custom_made_layout).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);

        // A non-null stored user counts as signed in; its avatar URL goes to ImageLoader and its
        // username to name_tv.
        if (DaoSharedPreferences.getInstance().getUser() != null) {
            ImageLoader.getInstance().displayImage(
                    DaoSharedPreferences.getInstance().getUser().avatar, photo_iv);
            name_tv.setText(DaoSharedPreferences.getInstance().getUser().username);

            login_tv.setVisibility(View.GONE);
            name_tv.setVisibility(View.VISIBLE);
        } else {
            login_tv.setVisibility(View.VISIBLE);
            name_tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_tv:
                // Request code 1 marks the login screen, so onActivityResult knows to refresh the
                // header.
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
                break;
            case R.id.information_layout:
                startIntent(MyInformationActivity.class);
                break;
            case R.id.collect_layout:
                startIntent(CollectActivity.class);
                break;
            case R.id.address_layout:
                startIntent(AddrActivity.class);
                break;
            case R.id.integral_layout:
                startIntent(MyIntegralActivity.class);
                break;
            case R.id.custom_made_layout:
                startIntent(ChannelActivity.class);
                break;
            case R.id.setting_layout:
                startIntent(SettingActivity.class);
                break;
        }
    }

    /**
     * Updates the header only when login returns RESULT_OK with request code 1 and a user is now
     * stored; otherwise the views stay as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // The stored user is checked again, because a RESULT_OK alone does not
                        // mean a user was saved.
                        if (DaoSharedPreferences.getInstance().getUser() != null) {
                            ImageLoader.getInstance().displayImage(
                                    DaoSharedPreferences.getInstance().getUser().avatar, photo_iv);
                            name_tv.setText(DaoSharedPreferences.getInstance().getUser().username);

                            login_tv.setVisibility(View.GONE);
                            name_tv.setVisibility(View.VISIBLE);
                        }

                        break;
                    default:
                        break;
                }
                break;
        }
    }

}

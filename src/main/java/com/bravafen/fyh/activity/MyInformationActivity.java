/*
 * Displays the stored user's avatar, name, phone, ID card, age, hometown and marital status, read
 * once from DaoSharedPreferences when the view is built. Every row layout is registered for
 * clicks. However, onClick only passes the click to the base class and then returns for every id,
 * so tapping a row changes nothing in this class. When no user is stored, the views keep their
 * layout defaults.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravafen.fyh.R;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.model.User;

public class MyInformationActivity extends BaseActivity {
    private ImageView photo_iv;
    private TextView name_tv;
    private TextView phone_tv;
    private TextView identity_card_tv;
    private TextView age_tv;
    private TextView native_tv;
    private TextView marital_status_tv;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_my_information;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "我的信息", getResources().getDrawable(R.drawable.back_ic));
        photo_iv = (ImageView) findViewById(R.id.photo_iv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        identity_card_tv = (TextView) findViewById(R.id.identity_card_tv);
        age_tv = (TextView) findViewById(R.id.age_tv);
        native_tv = (TextView) findViewById(R.id.native_tv);
        marital_status_tv = (TextView) findViewById(R.id.marital_status_tv);
        findViewById(R.id.photo_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.identity_card_layout).setOnClickListener(this);
        findViewById(R.id.age_layout).setOnClickListener(this);
        findViewById(R.id.native_layout).setOnClickListener(this);
        findViewById(R.id.marital_status_layout).setOnClickListener(this);

        // Read only here, so this screen does not pick up changes to the stored user while it
        // stays open.
        User user = DaoSharedPreferences.getInstance().getUser();
        if (user != null) {
            // The avatar value is handed to ImageLoader, which loads it into photo_iv
            // asynchronously.
            ImageLoader.getInstance().displayImage(user.avatar, photo_iv);
            name_tv.setText(user.username);
            phone_tv.setText(user.mobile);
            identity_card_tv.setText(user.idcard);
            age_tv.setText(user.age);
            native_tv.setText(user.hometown);
            marital_status_tv.setText(user.marital_status);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The switch has only a default case, so every id returns right after the base handling.
        switch (v.getId()) {
            default:
                return;
        }
    }
}

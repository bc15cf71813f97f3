/*
 * Settings screen. It sets the title, looks up the version label and registers three click
 * targets. The about and help cases do nothing.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.TextView;

import com.bravafen.fyh.R;

public class SettingActivity extends BaseActivity {

	private TextView version_tv;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "设置", getResources().getDrawable(R.drawable.back_ic));

		version_tv = (TextView) findViewById(R.id.version_tv);

		findViewById(R.id.about_layout).setOnClickListener(this);
		findViewById(R.id.help_layout).setOnClickListener(this);
		findViewById(R.id.login_out_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// login_out_btn has no case in this switch. Its click reaches only super.onClick.
		super.onClick(v);
		switch(v.getId()){
		case R.id.about_layout:
			break;
		case R.id.help_layout:
			break;
		}
	}
}

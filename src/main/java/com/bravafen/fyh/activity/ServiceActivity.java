/*
 * Menu screen with two tiles. Tapping the shake tile plays R.anim.shake on that tile. Tapping the
 * map tile opens MapActivity. Clicks go to super.onClick before this switch.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bravafen.fyh.R;

public class ServiceActivity extends BaseActivity {

	private LinearLayout shake_layout, map_layout;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_service;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "我要服务", getResources().getDrawable(R.drawable.back_ic));

		shake_layout = (LinearLayout) findViewById(R.id.shake_layout);
		map_layout = (LinearLayout) findViewById(R.id.map_layout);

		shake_layout.setOnClickListener(this);
		map_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shake_layout:
			// The animation is loaded again on each tap and runs on the tile itself.
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			shake_layout.startAnimation(shake);
			break;
		case R.id.map_layout:
			startIntent(MapActivity.class);
			break;
		}
	}
}

/*
 * Shows a menu screen with an image banner and six text buttons, each opening
 * TransactionTabActivity with a "title" extra naming the chosen service. getContentViewResId
 * supplies the layout and initView sets up the title bar, the banner and the button listeners.
 * Every button click goes through onClick, which maps the clicked view's id to its title string.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.bravafen.fyh.R;
import com.bravafen.fyh.widget.BannerView;

public class TransactionActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_transaction;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "我要办理", getResources().getDrawable(R.drawable.back_ic));
		// No URLs are passed, so the banner is given only the three local drawables listed in
		// initBanner.
		initBanner(null);
		
		// All six views share this activity's onClick; any id not registered here falls through
		// the switch there with no effect.
		findViewById(R.id.shengyu_tv).setOnClickListener(this);
		findViewById(R.id.zaishengyu_tv).setOnClickListener(this);
		findViewById(R.id.dusheng_tv).setOnClickListener(this);
		findViewById(R.id.hunyu_tv).setOnClickListener(this);
		findViewById(R.id.shenbao_tv).setOnClickListener(this);
		findViewById(R.id.yihai_tv).setOnClickListener(this);
		
	}


	private void initBanner(String[] urls) {
		int[] drawables = new int[] { R.drawable.main_1, R.drawable.banli_2,	R.drawable.banli_3 };
		BannerView bvHome = (BannerView) findViewById(R.id.adgallery);
		LinearLayout ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		bvHome.start(this, urls, drawables, 3000, ovalLayout,
				R.drawable.point_focused, R.drawable.point_unfocused, null, null);
		bvHome.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {
					
					@Override
					public void onItemClick(int curIndex) {
						
					}
				});
	}
	@Override
	public void onClick(View v) {
		// The base class handles the click first, so views it manages still respond before the id
		// switch runs.
		super.onClick(v);
		switch(v.getId()){
		case R.id.shengyu_tv:
			// The variable is declared in this first case and reused by the later ones, because
			// all cases of a switch share one scope.
			Intent intent = new Intent(this,TransactionTabActivity.class);
			intent.putExtra("title", "办理计划生育证");
			startActivity(intent);
			break;
		case R.id.yihai_tv:
			intent = new Intent(this,TransactionTabActivity.class);
			intent.putExtra("title", "办理一孩登记");
			startActivity(intent);
			break;
		case R.id.zaishengyu_tv:
			intent = new Intent(this,TransactionTabActivity.class);
			intent.putExtra("title", "再生育服务证");
			startActivity(intent);
			break;
		case R.id.dusheng_tv:
			intent = new Intent(this,TransactionTabActivity.class);
			intent.putExtra("title", "独生子女证");
			startActivity(intent);
			break;
		case R.id.hunyu_tv:
			intent = new Intent(this,TransactionTabActivity.class);
			intent.putExtra("title", "流动人口婚育证");
			startActivity(intent);
			break;
		case R.id.shenbao_tv:
			intent = new Intent(this,TransactionTabActivity.class);
			intent.putExtra("title", "流动人口申报");
			startActivity(intent);
			break;
		}
	}

	
}

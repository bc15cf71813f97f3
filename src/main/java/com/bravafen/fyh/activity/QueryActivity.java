/*
 * Shows a menu of six query items under a rotating banner of three local images. Clicking an item
 * opens QueryListActivity with two extras: a title with the item's label and a fixed query_type
 * key chosen per item. Ids without a case in onClick start nothing.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.bravafen.fyh.R;
import com.bravafen.fyh.widget.BannerView;

public class QueryActivity extends BaseActivity {

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_query;
	}

	@Override
	protected void initView(View contentView) {

		initLeftTv("", "我要查询", getResources().getDrawable(R.drawable.back_ic));

		// No text array is given, so null is passed to the banner alongside the images.
		initBanner(null);

		findViewById(R.id.jhsyz_tv).setOnClickListener(this);// 计划生育证
		findViewById(R.id.blyhdjz_tv).setOnClickListener(this);// 办理一孩登记证
		findViewById(R.id.zsyfwuz_tv).setOnClickListener(this);// 再生育服务证
		findViewById(R.id.dsznz_tv).setOnClickListener(this);// 独生子女证
		findViewById(R.id.ldrkhyz_tv).setOnClickListener(this);// 流动人口婚孕证
		findViewById(R.id.ldrksb_tv).setOnClickListener(this);// 流动人口申报
	}

	private void initBanner(String[] array) {
		int[] images = new int[] { R.drawable.main_1, R.drawable.main_2,R.drawable.main_3 };

		BannerView bvHome = (BannerView) findViewById(R.id.adgallery);

		LinearLayout ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);

		// Passes the three images, an interval of 3000, the dot container and the focused and
		// unfocused dot drawables; the last two arguments are null.
		bvHome.start(this, array, images, 3 * 1000, ovalLayout,R.drawable.point_focused, R.drawable.point_unfocused,
				null, null);

		// Banner taps are caught here but do nothing.
		bvHome.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {

			@Override
			public void onItemClick(int curIndex) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case assigns the intent before use; ids without a case leave the switch with no
		// activity started.
		Intent intent ;
		switch (v.getId()) {

		case R.id.jhsyz_tv:
			intent = new Intent(this,QueryListActivity.class);
			intent.putExtra("title", "计划生育证");
			// The query_type values are fixed English keys, while title carries the item's Chinese
			// label.
			intent.putExtra("query_type", "FamilyPlanning");
			startActivity(intent);
			break;
		case R.id.blyhdjz_tv:
			intent = new Intent(this,QueryListActivity.class);
			intent.putExtra("title", "办理一孩登记证");
			intent.putExtra("query_type", "AChild");
			startActivity(intent);
			break;
		case R.id.zsyfwuz_tv:
			intent = new Intent(this,QueryListActivity.class);
			intent.putExtra("title", "再生育服务证");
			intent.putExtra("query_type", "AgainGiveBirth");
			startActivity(intent);
			break;
		case R.id.dsznz_tv:
			intent = new Intent(this,QueryListActivity.class);
			intent.putExtra("title", "独生子女证");
			intent.putExtra("query_type", "Begotten");
			startActivity(intent);
			break;
		case R.id.ldrkhyz_tv:
			intent = new Intent(this,QueryListActivity.class);
			intent.putExtra("title", "流动人口婚孕证");
			intent.putExtra("query_type", "FloatingPopulation");
			startActivity(intent);
			break;
		case R.id.ldrksb_tv:
			intent = new Intent(this,QueryListActivity.class);
			intent.putExtra("title", "流动人口申报");
			intent.putExtra("query_type", "MigrantsDeclaration");
			startActivity(intent);
			break;

		}
	}

}

/*
 * A three-level region picker. It starts with parent_id "0" and loads the top-level list from
 * "/region". Each successful load replaces the shown list and advances regionState. A tap stores
 * the name for the current level and uses the tapped id as the parent for the next load. At the
 * third level it returns the province, city and district names as an OK result and finishes.
 */
package com.bravafen.fyh.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.RegionAdapter;
import com.bravafen.fyh.model.Region;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectRegionActivity extends BaseActivity {

	private ListView region_lv;
	private RegionAdapter regionAdapter;
	/**
	 * "0" asks the server for the top level. Each tap replaces it with the chosen region's id.
	 */
	private String parent_id = "0";
	/**
	 * Counts levels loaded: 0 means none, 1 provinces, 2 cities and 3 districts. It rises only on
	 * a 200 response and stops at 3.
	 */
	private int regionState = 0;

	private String provinceName, cityName, districtName;

	private List<Region> mList = new ArrayList<Region>();

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_select_region;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "选择地址区域", getResources().getDrawable(R.drawable.back_ic));

		region_lv = (ListView) findViewById(R.id.region_lv);
		regionAdapter = new RegionAdapter(this);
		region_lv.setAdapter(regionAdapter);
		region_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: at state 1 a tap stores the province name and sets parent_id to its id.
				// bindRegion then loads the cities, and the state becomes 2.
				if(regionState==1){
					provinceName = mList.get(position).name;
				}else if(regionState==2){
					cityName = mList.get(position).name;
				}else if(regionState==3){
					districtName = mList.get(position).name;
					Intent intent = new Intent();
					intent.putExtra("provinceName", provinceName);
					intent.putExtra("cityName", cityName);
					intent.putExtra("districtName", districtName);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
				parent_id = mList.get(position).id;
				bindRegion();
			}
		});
		bindRegion();
	}

	private void bindRegion() {
		RequestParams params = new RequestParams();
		params.put("parent_id", parent_id);
		RequestClient.get("/region", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optInt("status") == 200) {
					List<Region> list = parseList(response.optString("data"),
							new TypeToken<List<Region>>() {
							}.getType());
					// A failed or non-200 load leaves the state as it was, so the next tap is read
					// at the same level.
					if(regionState==0){
						regionState = 1;
					}else if(regionState==1){
						regionState = 2;
					}else if(regionState==2){
						regionState = 3;
					}
					// The same list object is refilled rather than replaced, because the click
					// handler reads mList by position.
					mList.clear();
					mList.addAll(list);
					regionAdapter.setDataSource(mList);
				} else {
					ToastUtil.show(SelectRegionActivity.this,
							response.optString("message"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
}

/*
 * Lets the user enter a new delivery address, or edit one passed in, and saves it to the server.
 * initView reads an optional "addr" Parcelable from the launching intent and prefills the fields
 * from it. Tapping the area text opens SelectRegionActivity for a result, and onActivityResult
 * keeps the province, city and district names it returns. The title bar's right button checks the
 * fields and posts them to "/address/save". On status 200 the screen returns RESULT_OK and closes.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Addr;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddAddrActivity extends BaseActivity {
	/**
	 * Passed to startActivityForResult and matched in onActivityResult, so that the region
	 * picker's reply can be recognised.
	 */
	public static final int REGIO_CODE = 0x01;
	private EditText name_et;
	private EditText phone_et;
	private TextView area_tv;
	private EditText addr_et;
	/**
	 * These three names are set only from the region picker's result and are sent as separate
	 * parameters when saving.
	 */
	private String provinceName;
	private String cityName;
	private String districtName;
	private Addr addr;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_add_addr;
	}

	@Override
	protected void initView(View contentView) {
		// This is null when the screen is opened for a new address. When it is non-null, the
		// fields are prefilled from it and its id is sent.
		addr = (Addr) getIntent().getParcelableExtra("addr");
		initLeftTv("", "新增地址", getResources().getDrawable(R.drawable.back_ic));
		initRight("保存", null);
		name_et = (EditText) findViewById(R.id.name_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		area_tv = (TextView) findViewById(R.id.area_tv);
		addr_et = (EditText) findViewById(R.id.addr_et);

		// BaseActivity implements OnClickListener, so the activity itself is the listener and taps
		// reach onClick below.
		area_tv.setOnClickListener(this);

		if (addr != null) {
			name_et.setText(addr.consignee);
			phone_et.setText(addr.contact_mobile);
			area_tv.setText(addr.region_name);
			addr_et.setText(addr.address);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.area_tv: {
			Intent intent = new Intent(this, SelectRegionActivity.class);
			startActivityForResult(intent, REGIO_CODE);
			break;
		}
		}
	}

	@Override
	protected void onRightClickAction() {
		super.onRightClickAction();
		// The checks stop at the first empty field and show a toast for that field only. Only
		// emptiness is checked, not the format of the name or phone number.
		if (TextUtils.isEmpty(name_et.getText().toString())) {
			ToastUtil.show(this, "请输入中文姓名");
			return;
		}
		if (TextUtils.isEmpty(phone_et.getText().toString())) {
			ToastUtil.show(this, "请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(area_tv.getText().toString())) {
			ToastUtil.show(this, "请点击选择地址区域");
			return;
		}
		if (TextUtils.isEmpty(addr_et.getText().toString())) {
			ToastUtil.show(this, "请输入详情地址");
			return;
		}
		RequestParams params = new RequestParams();
		// address_id is added only when editing an address whose id is non-empty. Without it the
		// request carries no id.
		if (addr != null) {
			if (!TextUtils.isEmpty(addr.id)) {
				params.put("address_id", addr.id);
			}
		}
		params.put("consignee", name_et.getText().toString());
		params.put("contact_mobile", phone_et.getText().toString());
		params.put("province", provinceName);
		params.put("city", cityName);
		params.put("district", districtName);
		params.put("address", addr_et.getText().toString());
		RequestClient.post("/address/save", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// setResult comes before finish so the caller receives RESULT_OK. The
						// server's message is shown as a toast whatever the status.
						if (response.optInt("status") == 200) {
							setResult(RESULT_OK);
							finish();
						}
						ToastUtil.show(AddAddrActivity.this,
								response.optString("message"));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switching on resultCode first means a cancelled picker keeps the previous selection, and
		// data is not read.
		switch (resultCode) {
		case RESULT_OK: {
			switch (requestCode) {
			case REGIO_CODE:
				provinceName = data.getStringExtra("provinceName");
				cityName = data.getStringExtra("cityName");
				districtName = data.getStringExtra("districtName");
				// The names are joined with no separator, so "A", "B" and "C" display as "ABC".
				area_tv.setText(provinceName + cityName + districtName);
				break;
			}
		}
		}
	}
}

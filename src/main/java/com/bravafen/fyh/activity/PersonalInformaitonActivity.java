/*
 * Collects a user's personal details on one form and posts them to /user/edit. Sex, marital status
 * and age are chosen from bottom popups that initPop builds once; each popup's confirm button
 * writes the choice into a form field, and the date popup also writes the age into day. The region
 * comes back from SelectRegionActivity through onActivityResult into provinceName, cityName and
 * districtName. dataConfirm checks the fields in order and sends the request with those shared
 * values. When the response body has a status of 200, it opens MainActivity and closes this
 * screen.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.DateArrayAdapter;
import com.bravafen.fyh.adapter.DateNumericAdapter;
import com.bravafen.fyh.adapter.WheelStringAdapter;
import com.bravafen.fyh.model.Region;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.wheel.OnWheelChangedListener;
import com.bravafen.fyh.wheel.WheelView;
import com.bravafen.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalInformaitonActivity extends BaseActivity {

	/****************************数据********************************/
	public static final int REGIO_CODE = 0x1;//地区

	List<Region> provinceList = new ArrayList<Region>();
	List<Region> cityList = new ArrayList<Region>();
	List<Region> districtList = new ArrayList<Region>();

	/****************************控件********************************/

	private PopupWindow popupDate,popupSex,popupMaritalStatus;

	private EditText name_et , phone_et , identity_card_et , sex_et , marital_status_et , birth_et , 
	 				 birth_place_et , addr_et;
	private TextView area_tv;
	/**
	 * Replaced on every call to updateDays; the date popup's confirm button reads the age from
	 * this field, so it has to point at the adapter currently on the age wheel.
	 */
	private DateNumericAdapter dayNumericAdapter;

	/****************************变量********************************/

	private CharSequence  day ,  mouth ,  year;//生日
	/**
	 * Defaults that hold until a popup is confirmed; the request sends the field texts rather than
	 * these values.
	 */
	private String sexName = "男",maritalState = "未婚";
	/**
	 * Filled only by onActivityResult, so they stay null until a region has been picked.
	 */
	private String provinceName,cityName,districtName;//行政区名称

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_personal_informaiton;
	}
	
	@Override
	protected void initView(View contentView) {

		initLeftTv("", "个人信息", getResources().getDrawable(R.drawable.back_ic));

		// The labels and popups are set up before the fields are looked up; this order works
		// because the popup listeners read the form fields only when clicked, after initView has
		// finished.
		fontRendering();

		initPop();

		name_et = (EditText)findViewById(R.id.name_et);
		phone_et = (EditText)findViewById(R.id.phone_et);
		identity_card_et = (EditText)findViewById(R.id.identity_card_et);
		birth_place_et = (EditText)findViewById(R.id.birth_place_et);
		addr_et = (EditText)findViewById(R.id.addr_et);
		sex_et = (EditText)findViewById(R.id.sex_et);
		birth_et = (EditText)findViewById(R.id.birth_et);
		marital_status_et = (EditText)findViewById(R.id.marital_status_et);
		area_tv = (TextView)findViewById(R.id.area_tv);


		// These fields open pickers on click, and area_tv launches the region picker, so their
		// text is filled from the choices made there.
		sex_et.setOnClickListener(this);
		birth_et.setOnClickListener(this);
		marital_status_et.setOnClickListener(this);
		area_tv.setOnClickListener(this);

		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	/** 
	 * Updates day wheel with an age adapter (1 to 102).
	 * The selected month's day count is computed but not used.
	 * @param year YearView年份
	 * @param month MonthView月份
	 * @param day DayView日期
	 */  
	void updateDays(final WheelView year, final WheelView month,final WheelView day ) {  
		Calendar calendar = Calendar.getInstance();
		// The year wheel's items start at the current year, so its index is an offset: index 3
		// selects the current year plus 3.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		// The wheel index and Calendar.MONTH both count from 0, so index 1 is February.
		calendar.set(Calendar.MONTH, month.getCurrentItem());//选中的月份
		calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//选中月份的天数

		// A fresh adapter is built each time the month or year wheel moves; its values always run
		// from 1 to 102 whatever date is chosen, and the 18 is handed to the adapter unchanged.
		dayNumericAdapter = new DateNumericAdapter(this, 1, 102, 18);
		day.setViewAdapter(dayNumericAdapter);
	}  

	@Override
	public void onClick(View v) {
		// The base class sees every click first; this switch then handles the ids registered in
		// initView, and other ids do nothing here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_btn:
			dataConfirm();
			break;
		case R.id.area_tv:
			// The result comes back through onActivityResult with REGIO_CODE.
			startActivityForResult(new Intent(this,SelectRegionActivity.class), REGIO_CODE);
			break;
		case R.id.sex_et:
			// The popup is shown at the bottom, centred, and spans the parent's width as set in
			// initPop.
			popupSex.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.birth_et:
			popupDate.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.marital_status_et:
			popupMaritalStatus.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交注册信息
	 */
	private void dataConfirm(){
		// The checks run in form order and stop at the first empty field, so each tap shows at
		// most one toast, and no request is sent until every field has text.
		if(TextUtils.isEmpty(name_et.getText().toString())){
			ToastUtil.show(this, "请输入中文姓名");
		}else if(TextUtils.isEmpty(phone_et.getText().toString())){
			ToastUtil.show(this, "请输入手机号码");
		}else if(TextUtils.isEmpty(identity_card_et.getText().toString())){
			ToastUtil.show(this, "请输入身份证号码");
		}else if(TextUtils.isEmpty(sex_et.getText().toString())){
			ToastUtil.show(this, "请选择性别");
		}else if(TextUtils.isEmpty(birth_et.getText().toString())){
			ToastUtil.show(this, "请选择出生日期");
		}else if(TextUtils.isEmpty(birth_place_et.getText().toString())){
			ToastUtil.show(this, "请输入籍贯");
		}else if(TextUtils.isEmpty(marital_status_et.getText().toString())){
			ToastUtil.show(this, "请选择婚姻状况");
		}else if(TextUtils.isEmpty(area_tv.getText().toString())){
			ToastUtil.show(this, "请点击选择地址区域");
		}else if(TextUtils.isEmpty(addr_et.getText().toString())){
			ToastUtil.show(this, "请输入详细地址");
		}else{
			// The progress dialog is dismissed in both onSuccess and onFailure.
			showProgressDialog();

			RequestParams params = new RequestParams();
			params.put("realname", name_et.getText().toString());
			params.put("mobile", phone_et.getText().toString());
			params.put("idcard", identity_card_et.getText().toString());
			params.put("gender", sex_et.getText().toString());
			// age comes from day rather than from the birth field, whose text has the 岁 suffix
			// added: a pick of 25 shows 25岁 in the field but sends 25.
			params.put("age", this.day);
			params.put("hometown", birth_place_et.getText().toString());
			params.put("marital_status", marital_status_et.getText().toString());
			// These three come from onActivityResult; area_tv shows them joined with no separator.
			params.put("province", provinceName);
			params.put("city", cityName);
			params.put("district", districtName);
			params.put("address", addr_et.getText().toString());
			RequestClient.post("/user/edit", params, new ApiResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					// Success is judged by the status value in the JSON body, not by the HTTP
					// code; a missing status reads as 0 and leaves the user on the form.
					if(response.optInt("status") == 200){
						startIntent(MainActivity.class);
						finish();
					}
					
					// The server message is shown on success and failure alike; in the success
					// case it appears after MainActivity has been started.
					ToastUtil.show(PersonalInformaitonActivity.this, response.optString("message"));
					dismissProgressDialog();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// This override adds no toast of its own; it only closes the dialog after the
					// base handler runs.
					super.onFailure(statusCode, headers, responseString, throwable);
					dismissProgressDialog();
				}
			});

		}
	}

	/**
	 * 初始化弹窗
	 */
	private void initPop(){

		// Each block is guarded by a null check, so calling initPop again reuses the existing
		// popups and the state of their wheels.
		if(popupDate ==null ){ 
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
			View pop_date = inflater.inflate(R.layout.pop_three_select, null);
			// The popup spans the parent's width and wraps its content height; setFocusable lets
			// it receive key events such as back.
			popupDate = new PopupWindow(pop_date,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);  
			popupDate.setFocusable(true);
			// A background drawable is set so the window can react to outside touches; 0xb0000000
			// is black at about 69 percent opacity.
			ColorDrawable dw = new ColorDrawable(0xb0000000);  
			popupDate.setBackgroundDrawable(dw);


			// The layout is shared with a three-level region picker, so its wheel ids are reused:
			// the first wheel holds the age, the second the month and the third the year.
			final WheelView day_wv = (WheelView)pop_date.findViewById(R.id.province_wv);
			day_wv.setWheelBackground(R.drawable.wheel_bg_holo);
			day_wv.setWheelForeground(R.drawable.wheel_val_holo);
			day_wv.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);
			final WheelView month_wv = (WheelView)pop_date.findViewById(R.id.city_wv);
			month_wv.setWheelBackground(R.drawable.wheel_bg_holo);
			month_wv.setWheelForeground(R.drawable.wheel_val_holo);
			month_wv.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);
			final WheelView year_wv = (WheelView)pop_date.findViewById(R.id.district_wv);
			year_wv.setWheelBackground(R.drawable.wheel_bg_holo);
			year_wv.setWheelForeground(R.drawable.wheel_val_holo);
			year_wv.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);  

			Calendar calendar = Calendar.getInstance();

			// One listener serves both the month and year wheels; any change on either rebuilds
			// the age wheel's adapter through updateDays.
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays(year_wv, month_wv, day_wv);
				}
			};

			// Month  
			int curMonth = calendar.get(Calendar.MONTH);
			String months[] = new String[] {"一月", "二月", "三月", "四月", "五月", "六月", "七月",
					"八月", "九月", "十月", "十一月", "十二月"};
			DateArrayAdapter dateAdapter = new DateArrayAdapter(this,months, curMonth);
			month_wv.setViewAdapter(dateAdapter);
			month_wv.setCurrentItem(curMonth);
			month_wv.addChangingListener(listener);

			// Year
			int curYear = calendar.get(Calendar.YEAR);
			// Offers the current year and the ten after it, eleven items in all, which updateDays
			// turns back into a year by adding the index.
			DateNumericAdapter dateNumericAdapter = new DateNumericAdapter(this,curYear, curYear +10,0);
			year_wv.setViewAdapter(dateNumericAdapter);
			// Index 0 is curYear, the adapter's first item.
			year_wv.setCurrentItem(0);
			year_wv.addChangingListener(listener);

			// Day
			updateDays(year_wv, month_wv, day_wv);
			// The age wheel starts on the item its adapter marks (index 18).
			day_wv.setCurrentItem(18);

			pop_date.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the selected item's text from the adapter field, which updateDays may
					// have replaced since the popup was built.
					PersonalInformaitonActivity.this.day = dayNumericAdapter.getItemText(day_wv.getCurrentItem()); 
					birth_et.setText(day+"岁");
					popupDate.dismiss();
				}
			});

			pop_date.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancelling leaves day and birth_et as they were.
					popupDate.dismiss();
				}
			});
		}

		if(popupSex == null){
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
			View pop_single_select = inflater.inflate(R.layout.pop_single_select, null);
			popupSex = new PopupWindow(pop_single_select,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false); 
			popupSex.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);  
			popupSex.setBackgroundDrawable(dw);

			final WheelView single_wv = (WheelView)pop_single_select.findViewById(R.id.single_wv);
			single_wv.setWheelBackground(R.drawable.wheel_bg_holo);
			single_wv.setWheelForeground(R.drawable.wheel_val_holo);
			single_wv.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);

			final WheelStringAdapter sexAdapter = new WheelStringAdapter(this);
			single_wv.setViewAdapter(sexAdapter);

			// The wheel index maps directly into this list, so the confirm button takes the entry
			// at the selected index.
			final List<String> sex = new ArrayList<String>();
			sex.add("Man");
			sex.add("Female");
			sex.add("Secrecy");		

			sexAdapter.setData(sex);

			pop_single_select.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// sexName is updated here, but the request sends sex_et's text, which receives
					// the same value.
					sexName = sex.get(single_wv.getCurrentItem());
					sex_et.setText(sexName);
					popupSex.dismiss();
				}
			});

			pop_single_select.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupSex.dismiss();
				}
			});

		}

		
		if(popupMaritalStatus == null){
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
			// This inflates the same layout a second time, so this popup's wheel and buttons are
			// independent of the sex popup's.
			View pop_single_select = inflater.inflate(R.layout.pop_single_select, null);
			popupMaritalStatus = new PopupWindow(pop_single_select,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false); 
			popupMaritalStatus.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);  
			popupMaritalStatus.setBackgroundDrawable(dw);

			final WheelView single_wv = (WheelView)pop_single_select.findViewById(R.id.single_wv);
			single_wv.setWheelBackground(R.drawable.wheel_bg_holo);
			single_wv.setWheelForeground(R.drawable.wheel_val_holo);
			single_wv.setShadowColor(0xAAAAAA, 0xAAAAAA, 0xAAAAAA);

			final WheelStringAdapter maritalStatusAdapter = new WheelStringAdapter(this);
			single_wv.setViewAdapter(maritalStatusAdapter);

			// Four entries; the first one matches the default maritalState.
			final List<String> maritalStatus = new ArrayList<String>();
			maritalStatus.add("未婚");
			maritalStatus.add("已婚");
			maritalStatus.add("离异");		
			maritalStatus.add("丧偶");		

			maritalStatusAdapter.setData(maritalStatus);

			pop_single_select.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					maritalState = maritalStatus.get(single_wv.getCurrentItem());
					marital_status_et.setText(maritalState);
					popupMaritalStatus.dismiss();
				}
			});

			pop_single_select.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupMaritalStatus.dismiss();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REGIO_CODE changes the form; a cancelled picker leaves the
		// previous region in place.
		switch (resultCode) {	
		case RESULT_OK:
			switch (requestCode) {
			case REGIO_CODE:
				provinceName = data.getStringExtra("provinceName");
				cityName = data.getStringExtra("cityName");
				districtName = data.getStringExtra("districtName");

				// The three names are kept separately for the request and joined only for display.
				area_tv.setText(provinceName+cityName+districtName);
				break;
			}
			break;
		}
	}

	/**
	 * 字体渲染
	 */
	private void fontRendering(){
		// A single red span object is applied to every label below.
		ForegroundColorSpan redSpan ;

		//名字
		TextView name_tv = (TextView)findViewById(R.id.name_tv);
		redSpan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder name = new SpannableStringBuilder(name_tv.getText().toString());
		// Colours the third character of the label (index 2 up to 3); the label text must be at
		// least three characters long or setSpan throws.
		name.setSpan(redSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		name_tv.setText(name);

		//电话
		TextView phone_tv = (TextView)findViewById(R.id.phone_tv);
		SpannableStringBuilder phone = new SpannableStringBuilder(phone_tv.getText().toString());
		phone.setSpan(redSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		phone_tv.setText(phone);
		
		//身份证
		TextView identity_card_tv = (TextView)findViewById(R.id.identity_card_tv);
		SpannableStringBuilder identityCard = new SpannableStringBuilder(identity_card_tv.getText().toString());
		// The identity card label colours its fourth character instead, since each label's offsets
		// follow its own text.
		identityCard.setSpan(redSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		identity_card_tv.setText(identityCard);
				
		//性别
		TextView sex_tv = (TextView)findViewById(R.id.sex_tv);
		SpannableStringBuilder sex = new SpannableStringBuilder(sex_tv.getText().toString());
		sex.setSpan(redSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sex_tv.setText(sex);
		
		//生日
		TextView birth_tv = (TextView)findViewById(R.id.birth_tv);
		SpannableStringBuilder birth = new SpannableStringBuilder(birth_tv.getText().toString());
		birth.setSpan(redSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		birth_tv.setText(birth);
		
		//籍贯
		TextView birth_place_tv = (TextView)findViewById(R.id.birth_place_tv);
		SpannableStringBuilder birthPlace = new SpannableStringBuilder(birth_place_tv.getText().toString());
		birthPlace.setSpan(redSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		birth_place_tv.setText(birthPlace);
		
		//婚姻状况
		TextView marital_status_tv = (TextView)findViewById(R.id.marital_status_tv);
		SpannableStringBuilder maritalStatus = new SpannableStringBuilder(marital_status_tv.getText().toString());
		// The marital status label colours its fifth character, index 4, so its text needs at
		// least five characters.
		maritalStatus.setSpan(redSpan, 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		marital_status_tv.setText(maritalStatus);
		
		//详细地址
		TextView addr_tv = (TextView)findViewById(R.id.addr_tv);
		SpannableStringBuilder addr = new SpannableStringBuilder(addr_tv.getText().toString());
		addr.setSpan(redSpan, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		addr_tv.setText(addr);
	}

}

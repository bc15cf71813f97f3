/*
 * Books an appointment by date and time slot and posts the choice to "/reservation-apply". The
 * date comes from a DatePickerDialog and is kept only as the text of date_tv. The slot comes from
 * tapping a row of a fixed five-slot list; this stores the row's Appointment and marks it in the
 * adapter. The confirm button requires both before doConfirm sends the request. On status 200 the
 * screen finishes with RESULT_OK, and AppointmentTransactionActivity reloads its status on that
 * result.
 */
package com.bravafen.fyh.activity;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.AppointmentAdapter;
import com.bravafen.fyh.model.Appointment;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView date_tv;
	private ListView select_time_lv;
	private AppointmentAdapter appointmentAdapter;
	/**
	 * Holds the slots built in initView in row order, so a row position maps directly to an entry.
	 */
	List<Appointment> appointmentList = new ArrayList<Appointment>();
	/**
	 * Stays null until a row is tapped; the confirm check relies on this.
	 */
	private Appointment appointment;
	/**
	 * Today's date, captured once in initView and used only as the picker's starting date. A pick
	 * does not update these fields, so the picker reopens at today.
	 */
	int year;
	int monthOfYear;
	int dayOfMonth;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_appointment;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "我要预约", getResources().getDrawable(R.drawable.back_ic));

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which is also what DatePickerDialog
		// expects, so the value is passed through unchanged.
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		date_tv = (TextView) findViewById(R.id.date_tv);
		select_time_lv = (ListView) findViewById(R.id.select_time_lv);
		appointmentAdapter = new AppointmentAdapter(this);
		select_time_lv.setAdapter(appointmentAdapter);
		select_time_lv.setOnItemClickListener(this);
		findViewById(R.id.date_layout).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		// The five slot labels are hard-coded here, and each label is the exact text sent as
		// "time".
		Appointment appointment1 = new Appointment();
		appointment1.time = "8:30-9:30";
		appointmentList.add(appointment1);
		Appointment appointment2 = new Appointment();
		appointment2.time = "9:30-10:30";
		appointmentList.add(appointment2);
		Appointment appointment3 = new Appointment();
		appointment3.time = "10:30-11:30";
		appointmentList.add(appointment3);
		Appointment appointment4 = new Appointment();
		appointment4.time = "14:30-15:30";
		appointmentList.add(appointment4);
		Appointment appointment5 = new Appointment();
		appointment5.time = "15:30-16:30";
		appointmentList.add(appointment5);
		appointmentAdapter.setDataSource(appointmentList);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.date_layout: {
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// These parameters shadow the fields. The month is shifted by one
							// because it is zero-based: monthOfYear 0 and dayOfMonth 5 give
							// "-1-5", with no zero padding.
							date_tv.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						}
					}, year, monthOfYear, dayOfMonth);
			datePickerDialog.show();
			break;
		}
		case R.id.confirm_btn: {
			// Trimmed empty text counts as "no date picked", because the date exists only in this
			// view.
			if (TextUtils.isEmpty(date_tv.getText().toString().trim())) {
				ToastUtil.show(this, "请选择预约日期");
				return;
			}
			if (appointment == null) {
				ToastUtil.show(this, "请选择预约时间");
				return;
			}
			doConfirm();
			break;
		}
		}
	}

	private void doConfirm() {
		RequestParams params = new RequestParams();
		// The date is sent exactly as displayed, in year-month-day form without zero padding.
		params.put("date", date_tv.getText().toString().trim());
		params.put("time", appointment.time);
		RequestClient.post("/reservation-apply", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The server message is shown as a toast in every case, including after
						// finish on success.
						if (response.optInt("status") == 200) {
							setResult(RESULT_OK);
							finish();
						}
						ToastUtil
								.show(AppointmentActivity.this,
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast relies on the adapter returning the Appointment at this position. A later tap
		// replaces the earlier choice.
		appointment = (Appointment) parent.getItemAtPosition(position);
		appointmentAdapter.setSelected(position);
	}

}

/*
 * Shows today's appointment status and queue position, and re-queries the server while the user is
 * still waiting. doRequest posts to "/get-reservation-apply", maps apply_status to a label and
 * shows apply_wait_num. When that number is above zero, it restarts a 60-second TimeCount whose
 * ticks show the remaining seconds and whose finish calls doRequest again. The loop stops when the
 * count reaches zero, a request fails or returns another status, or the screen is destroyed. The
 * button opens AppointmentActivity for a result, and RESULT_OK triggers an immediate doRequest.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.bussiness.ActivityRequestCode;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentTransactionActivity extends BaseActivity {
	private TextView state_tv, appointment_info_tv, time_tv;
	/**
	 * At most one timer is live: a new one replaces the old one in doRequest, and onDestroy
	 * cancels it.
	 */
	private TimeCount time;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_appointment_transaction;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "预约办理", getResources().getDrawable(R.drawable.back_ic));
		state_tv = (TextView) findViewById(R.id.state_tv);
		appointment_info_tv = (TextView) findViewById(R.id.appointment_info_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		findViewById(R.id.appointment_btn).setOnClickListener(this);
		doRequest();
	}

	private void doRequest() {
		RequestParams params = new RequestParams();
		RequestClient.post("/get-reservation-apply", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optInt("status") == 200) {
							try {
								// "data" is read as a string and then parsed. If parsing fails,
								// the JSONException is only logged, and no view is updated.
								JSONObject data = new JSONObject(response
										.optString("data"));
								String apply_status = data
										.optString("apply_status");
								int apply_wait_num = data
										.optInt("apply_wait_num");
								// optString returns "" for a missing key, so equals never sees
								// null. An unrecognised value leaves state_tv showing its previous
								// text.
								if (apply_status.equals("wait")) {
									state_tv.setText("今天预约情况：等待中");
								} else if (apply_status.equals("in_progress")) {
									state_tv.setText("今天预约情况：进行中");
								} else if (apply_status.equals("expired")) {
									state_tv.setText("今天预约情况：已过期");
								} else if (apply_status.equals("done")) {
									state_tv.setText("今天预约情况：已完成");
								} else if (apply_status.equals("not_apply")) {
									state_tv.setText("今天预约情况：没有预约");
								}
								appointment_info_tv.setText("您当前预约信息为：需等待"
										+ apply_wait_num + "人");
								// A count of 0, or a missing key (optInt gives 0), starts no new
								// timer, and time_tv keeps its last countdown text.
								if (apply_wait_num > 0) {
									// Cancelling first keeps two timers from both calling
									// doRequest. This can happen when a reply triggered by
									// onActivityResult arrives while a countdown is running.
									if (time != null) {
										time.cancel();
									}
									// A 60000 ms total with 1000 ms ticks refreshes the countdown
									// text once per second for a minute, then reloads.
									time = new TimeCount(60000, 1000);
									time.start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.show(AppointmentTransactionActivity.this,
									response.optString("message"));
						}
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
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.appointment_btn: {
			Intent intent = new Intent(this, AppointmentActivity.class);
			// APPOINTMENTACTIVITY_CODE must match the case in onActivityResult.
			startActivityForResult(intent, ActivityRequestCode.APPOINTMENTACTIVITY_CODE);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// The reload makes a booking just made in AppointmentActivity appear in the status
			// views.
			case ActivityRequestCode.APPOINTMENTACTIVITY_CODE:
				doRequest();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the polling once the screen is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The class is inner, so it can call doRequest and update time_tv of the owning activity. Its
	 * callbacks keep running until it is cancelled.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			doRequest();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 59500 ms left displays as 59.
			time_tv.setText("距离下次锋行还有" + millisUntilFinished / 1000 + "秒");
		}
	}
}

/*
 * Runs sign-up. A phone watcher enables the SMS-code button only when the phone text is exactly 11
 * characters. doPostCode asks "/captcha/sms" to send a code. confirm checks the five fields in
 * order and posts them to "/user/register". When the server returns status 200, the user is
 * stored, then the token, and then PersonalInformaitonActivity opens.
 */
package com.bravafen.fyh.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.widget.TimeButton;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TextWatcher {

	private EditText name_et, phone_et, verify_code_et, pwd_et, pwd_again_et;

	private TextView register_btn;

	/**
	 * Snapshots of the phone and code fields, refreshed on every phone edit by afterTextChanged.
	 */
	private String mobile;
	private String code;
	private TimeButton post_code_tb;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "注册", getResources().getDrawable(R.drawable.back_ic));

		name_et = (EditText) findViewById(R.id.name_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		verify_code_et = (EditText) findViewById(R.id.verify_code_et);
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		pwd_again_et = (EditText) findViewById(R.id.pwd_again_et);

		post_code_tb = (TimeButton) findViewById(R.id.post_code_tb);
		// Countdown of 60 * 1000 = 60000 ms. The button reads "发送验证码" before the first send and
		// "重新发送" afterwards.
		post_code_tb.setTextAfter("重新发送").setTextBefore("发送验证码")
				.setLenght(60 * 1000);
		post_code_tb.setOnClickListener(this);

		// Only the phone field is watched, so the send button's enabled state follows phone edits
		// alone.
		phone_et.addTextChangedListener(this);

		register_btn = (TextView) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		
		startIntent(UserInformationActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_code_tb:
			doPostCode();
			break;
		case R.id.register_btn:
			confirm();
			break;
		case R.id.experience_tv:
			startIntent(MainActivity.class);
			break;
		default:
			break;
		}
	}

	private void doPostCode() {
		String phone = phone_et.getText().toString().trim();
		// The phone is trimmed before the empty check. Whatever the response status, the server's
		// message is toasted.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(this, "请输入手机号");
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			RequestClient.post("/captcha/sms", params, new ApiResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					int status = response.optInt("status");
					ToastUtil.show(RegisterActivity.this, response.optString("message"));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
	}

	/**
	 * 注册
	 */
	private void confirm() {
		// The first failing check wins and shows only its own toast. For example, a filled name
		// with a blank phone shows "请输入手机号" and sends nothing. Passwords are compared after
		// trimming, so "abc " and "abc" count as equal.
		if (TextUtils.isEmpty(name_et.getText().toString().trim())) {
			ToastUtil.show(this, "请输入用户名");
		} else if (TextUtils.isEmpty(phone_et.getText().toString().trim())) {
			ToastUtil.show(this, "请输入手机号");
		} else if (TextUtils.isEmpty(verify_code_et.getText().toString().trim())) {
			ToastUtil.show(this, "请输入验证码");
		} else if (TextUtils.isEmpty(pwd_et.getText().toString().trim())) {
			ToastUtil.show(this, "请输入密码");
		} else if (TextUtils.isEmpty(pwd_again_et.getText().toString().trim())) {
			ToastUtil.show(this, "请确认密码");
		} else if (!pwd_et.getText().toString().trim()
				.equals(pwd_again_et.getText().toString().trim())) {
			ToastUtil.show(this, "您两次输入的密码不一致");
		} else {
			// The dialog is dismissed in both onSuccess and onFailure, so every response path
			// closes it.
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("username", name_et.getText().toString().trim());
			params.put("mobile", phone_et.getText().toString().trim());
			params.put("auth_code", verify_code_et.getText().toString().trim());
			params.put("password", pwd_et.getText().toString().trim());
			params.put("password_confirmation", pwd_again_et.getText().toString().trim());
			RequestClient.post("/user/register", params,
					new ApiResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("status") == 200) {
								// setUser must run first, because the token on the next line is
								// read back from the stored user's remember_token.
								DaoSharedPreferences.getInstance().setUser(response.optString("data"));
								DaoSharedPreferences.getInstance().setToken(DaoSharedPreferences.getInstance().getUser().remember_token);
								startIntent(PersonalInformaitonActivity.class);
							}
							// Toasted for every JSON response, successful or not.
							ToastUtil.show(RegisterActivity.this, response.optString("message"));
							dismissProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							dismissProgressDialog();
						}
					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mobile = phone_et.getText().toString();
		code = verify_code_et.getText().toString();
		// The length check uses the untrimmed text and needs exactly 11 characters. Ten or twelve
		// characters disable the button and switch it to the normal background.
		if (mobile.length() == 11) {
			post_code_tb.setEnabled(true);
			post_code_tb.setBackgroundResource(R.drawable.btn_right);
		} else {
			post_code_tb.setEnabled(false);
			post_code_tb.setBackgroundResource(R.drawable.btn_right_normal);
		}
	}
}

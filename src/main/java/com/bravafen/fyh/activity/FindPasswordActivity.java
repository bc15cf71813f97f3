/*
 * First step of a password reset. The user types a phone number, and once it is 11 characters long
 * the send-code button is enabled to ask the server to text a code. Confirm only checks that both
 * fields are filled, then passes the phone and code to ChangePasswordActivity, which sends them
 * with the new password. The code itself is never checked on this screen.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.widget.TimeButton;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements TextWatcher {
    private EditText phone_et;
    private TimeButton post_code_tb;
    private EditText verify_code_et;
    private String mobile;
    private String code;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("","重置密码",getResources().getDrawable(R.drawable.back_ic));
        phone_et=(EditText)findViewById(R.id.phone_et);
        verify_code_et=(EditText)findViewById(R.id.verify_code_et);
        post_code_tb=(TimeButton)findViewById(R.id.post_code_tb);
        // Gives the timed button its labels for before and after sending and a length of 60 *
        // 1000.
        post_code_tb.setTextAfter("重新发送").setTextBefore("发送验证码")
                .setLenght(60 * 1000);
        // Only the phone field is watched, so the button's state follows that field alone.
        phone_et.addTextChangedListener(this);
        post_code_tb.setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.post_code_tb:
                doPostCode();
                break;
            case R.id.confirm_btn:
                confirm();
                break;
        }
    }

    private void doPostCode() {
        RequestParams params = new RequestParams();
        // Trimmed here, but confirm forwards the raw text, so the reset request gets the number
        // with any surrounding spaces.
        params.put("mobile", phone_et.getText().toString().trim());
        RequestClient.post("/captcha/sms", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Shows the server message whatever its status; no failure override is given, so a
                // failed request shows nothing here.
                ToastUtil.show(FindPasswordActivity.this, response.optString("message"));
            }
        });
    }

    private void confirm() {
        if(TextUtils.isEmpty(phone_et.getText().toString())){
            ToastUtil.show(this, "请输入手机号");
        }else if(TextUtils.isEmpty(verify_code_et.getText().toString())) {
            ToastUtil.show(this, "请输入验证码");
        }
        else{
            Intent intent=new Intent(this,ChangePasswordActivity.class);
            intent.putExtra("verifyCode",verify_code_et.getText().toString());
            intent.putExtra("phone",phone_et.getText().toString());
            startActivity(intent);
            // Finishing removes this screen, so backing out of ChangePasswordActivity skips it,
            // and that screen's own finish on status 200 ends the whole flow.
            finish();
        }
    }

    /**
     * ##############################验证信息##########################################
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Enable the send-code button only for an 11-digit phone number
    @Override
    public void afterTextChanged(Editable s) {
        mobile = phone_et.getText().toString();
        code = verify_code_et.getText().toString();
        // length() counts characters, not digits, so any 11 characters enable the button.
        if (mobile.length() == 11) {
            post_code_tb.setEnabled(true);
            post_code_tb.setBackgroundResource(R.drawable.btn_right);
        } else {
            post_code_tb.setEnabled(false);
            post_code_tb.setBackgroundResource(R.drawable.btn_right_normal);

        }
    }
}

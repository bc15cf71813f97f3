/*
 * Final step of a password reset. It takes the phone number and verification code from the
 * launching intent and checks that the two password fields are filled and match after trimming. It
 * then posts all four values to the reset endpoint and closes itself when the server reports
 * status 200. Validation stops at the first failing check and shows a single toast.
 */
package com.bravafen.fyh.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Read from the "phone" and "verifyCode" extras in initView and sent unchanged as mobile and
     * auth_code; null when the extra is absent.
     */
    private String phone;
    private String verifyCode;
    private EditText pw_et;
    private EditText pw_again_et;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView(View contentView) {
        phone=getIntent().getStringExtra("phone");
        verifyCode=getIntent().getStringExtra("verifyCode");
        initLeftTv("", "重置密码", getResources().getDrawable(R.drawable.back_ic));
        pw_et=(EditText)findViewById(R.id.pw_et);
        pw_again_et=(EditText)findViewById(R.id.pw_again_et);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.confirm_btn:
                confirm();
                break;

        }
    }

    private void confirm() {
        // Emptiness is tested on the raw text while equality uses the trimmed text, so "abc " and
        // "abc" count as matching.
        if(TextUtils.isEmpty(pw_et.getText().toString())){
            ToastUtil.show(this, "请输入密码");
        }else if(TextUtils.isEmpty(pw_again_et.getText().toString())){
            ToastUtil.show(this, "再次输入密码");
        }
        else if(!pw_et.getText().toString().trim().equals(pw_again_et.getText().toString().trim())){
            ToastUtil.show(this,"您输的两次密码不一致");

        }
        else{
            RequestParams params=new RequestParams();
            params.put("mobile",phone);
            params.put("auth_code",verifyCode);
            // Sent trimmed, as they were compared above.
            params.put("password",pw_et.getText().toString().trim());
            params.put("password_confirmation",pw_again_et.getText().toString().trim());
            RequestClient.post("/user/reset-password", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                   // The status comes from the JSON body, not the HTTP code; optInt yields 0 when
                   // the field is missing, so only an explicit 200 closes the screen, while the
                   // server message is shown on every reply.
                   if(response.optInt("status")==200){
                       finish();
                   }
                    ToastUtil.show(ChangePasswordActivity.this, response.optString("message"));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed request shows nothing; the user stays on this screen and can tap
                    // confirm again.
                    super.onFailure(statusCode, headers, responseString, throwable);

                }
            });
        }
    }
}

/*
 * Collects a user name or phone number and a password, posts them to the login endpoint, and on a
 * 200 status stores the returned user and its remember token before closing with RESULT_OK. The
 * login, register, forgot-password and guest-entry views all report clicks to onClick. Only the
 * login button leads to the network request in confirm; the other three open other screens.
 * MainActivity relies on this result: it re-reads the stored user when it receives RESULT_OK.
 */
package com.bravafen.fyh.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText name_et;
    private EditText pw_et;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "登录", getResources().getDrawable(R.drawable.back_ic));
        name_et = (EditText) findViewById(R.id.name_et);
        pw_et = (EditText) findViewById(R.id.pw_et);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.forget_password_tv).setOnClickListener(this);
        findViewById(R.id.experience_tv).setOnClickListener(this);

        // Opens the user information screen as soon as the views are set up, before anything has
        // been pressed.
        startIntent(UserInformationActivity.class);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn:
                confirm();
                break;
            case R.id.register_btn:
                startIntent(RegisterActivity.class);
                break;
            case R.id.forget_password_tv:
                startIntent(FindPasswordActivity.class);
                break;
            case R.id.experience_tv:
                startIntent(MainActivity.class);
                break;
        }
    }

    /**
     * The name is checked before the password, so each press shows at most one hint; the request
     * is sent only when both fields are non-empty.
     */
    private void confirm() {
        if (TextUtils.isEmpty(name_et.getText().toString())) {
            ToastUtil.show(this, "输入手机号/用户名");
        } else if (TextUtils.isEmpty(pw_et.getText().toString())) {
            ToastUtil.show(this, "输入密码");
        } else {
            RequestParams params = new RequestParams();
            params.put("username", name_et.getText().toString());
            params.put("password", pw_et.getText().toString());
            // Both callbacks dismiss the dialog, so it closes whether the request succeeds or
            // fails.
            showProgressDialog();
            RequestClient.post("/user/login", params, new ApiResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response.optInt("status") == 200) {
                        DaoSharedPreferences.getInstance().setUser(response.optString("data"));
                        // The token is taken from the user that setUser has just saved, so these
                        // two calls must stay in this order.
                        DaoSharedPreferences.getInstance().setToken(DaoSharedPreferences.getInstance().getUser().remember_token);
                        setResult(RESULT_OK);
                        finish();
                    }
                    // The server message is shown whether or not the status was 200, so on success
                    // it appears after finish has already been called.
                    ToastUtil.show(LoginActivity.this, response.optString("message"));
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dismissProgressDialog();
                }
            });
        }
    }
}

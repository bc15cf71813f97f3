/*
 * Home screen with a rotating banner, a grid of HomeButtonView tiles and a login/logout tile whose
 * label shows whether a user is stored in DaoSharedPreferences. On startup it asks the server for
 * version data and hands it to UpdateManager. Separately, it polls a lock endpoint that can raise
 * a dialog which cannot be cancelled. Most tiles open their screen only when a non-empty token is
 * stored and otherwise go to LoginActivity. Login is started for a result so that onActivityResult
 * can refresh the label, and logout clears the stored user and token once the server replies.
 */
package com.bravafen.fyh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.bravafen.fyh.R;
import com.bravafen.fyh.app.App;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.model.Version;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.tool.UpdateManager;
import com.bravafen.fyh.widget.BannerView;
import com.bravafen.fyh.widget.HomeButtonView;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements HomeButtonView.HomeBtnOnClickListener {
    /**
     * Request code that links the login started from the login tile to its result in
     * onActivityResult.
     */
    final static int LOGIN_CODE = 1;
    /**
     * Time of the previous back press in milliseconds; it starts at 0, so the first press always
     * falls outside the 2000 ms window.
     */
    private long mLastClickBackTime;
    /**
     * Kept as a field because the logout callback and onActivityResult change its text after
     * initView has finished.
     */
    private TextView denglv_tv;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View contentView) {
        initNoLeftTv("妇幼汇", null);
        initBanner(null);
        denglv_tv = (TextView) findViewById(R.id.denglv_tv);
        ((HomeButtonView) findViewById(R.id.chaxun_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.banli_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.fuwu_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.dingzhi_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.yuyue_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.xinxi_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.geren_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.shangcheng_hb)).setHomeBtbOnClickListener(this);
        ((HomeButtonView) findViewById(R.id.denglv_hb)).setHomeBtbOnClickListener(this);

        // The label is chosen from the stored user once, at startup; after that only the logout
        // callback and onActivityResult change it.
        if (DaoSharedPreferences.getInstance().getUser() != null) {
            denglv_tv.setText("注销");
        } else {
            denglv_tv.setText("登录注册");
        }

        // Only a non-null Version from parse reaches UpdateManager; a failed request does nothing
        // beyond the base handler.
        RequestClient.get("/check-version", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Version version = parse(response.optString("data"), Version.class);
                if (version != null) {
                    UpdateManager manager = new UpdateManager(MainActivity.this);
                    manager.checkUpdate(version);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });

        doCheck();
    }

    /**
     * Uses its own AsyncHttpClient with a full URL, so this request does not go through
     * RequestClient.
     */
    private void doCheck() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.example/api/is-lock", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                String status = response.optString("status");
                String msg = response.optString("message");
                // Only the exact status "close" raises the dialog; a missing status (optString
                // gives an empty string) or any other value leaves the screen usable.
                if (!TextUtils.isEmpty(status)) {
                    if (status.equals("close")) {
                        showDialog(msg);
                    }
                }
            }
        });
    }

    /**
     * The server message becomes the title of a dialog with no buttons and cancelable set to
     * false, so neither the back key nor an outside touch closes it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Passes the array argument (null from initView), three local drawables, the value 3000, the
     * indicator layout and the focused and unfocused dot drawables to BannerView. Tapping a slide
     * only shows its index as a toast.
     */
    private void initBanner(String[] array) {
        int[] images = {R.drawable.main_1, R.drawable.main_2, R.drawable.main_3};
        final BannerView bvHome = (BannerView) findViewById(R.id.adgallery);
        final LinearLayout ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
        bvHome.start(this, array, images, 3000, ovalLayout,
                R.drawable.point_focused, R.drawable.point_unfocused, null, null);
        bvHome.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
                ToastUtil.show(MainActivity.this, curIndex + "");
            }
        });
    }

    @Override
    public void onClickDown(HomeButtonView homebtn) {

    }

    @Override
    public void onClickUp(HomeButtonView homebtn) {
        // Query, transaction, custom, appointment and personal tiles check the token, while the
        // service and information tiles open without it. shangcheng_hb has a listener but no case
        // here, so onClickUp ignores it.
        switch (homebtn.getId()) {
            case R.id.chaxun_hb:
                // A null or empty token counts as logged out; logout produces this state by saving
                // an empty string.
                if (!TextUtils.isEmpty(DaoSharedPreferences.getInstance().getToken())) {
                    startIntent(QueryActivity.class);
                } else {
                    startIntent(LoginActivity.class);
                }
                break;
            case R.id.banli_hb:
                if (!TextUtils.isEmpty(DaoSharedPreferences.getInstance().getToken())) {
                    startIntent(TransactionActivity.class);
                } else {
                    startIntent(LoginActivity.class);
                }
                break;
            case R.id.fuwu_hb:
                startIntent(ServiceActivity.class);
                break;
            case R.id.dingzhi_hb:
                if (!TextUtils.isEmpty(DaoSharedPreferences.getInstance().getToken())) {
                    startIntent(MyCustomActivity.class);
                } else {
                    startIntent(LoginActivity.class);
                }
                break;
            case R.id.yuyue_hb:
                if (!TextUtils.isEmpty(DaoSharedPreferences.getInstance().getToken())) {
                    startIntent(AppointmentTypesActivity.class);
                } else {
                    startIntent(LoginActivity.class);
                }
                break;
            case R.id.xinxi_hb:
                startIntent(InformationCenterActivity.class);
                break;
            case R.id.geren_hb:
                if (!TextUtils.isEmpty(DaoSharedPreferences.getInstance().getToken())) {
                    startIntent(PersonalActivity.class);
                } else {
                    startIntent(LoginActivity.class);
                }
                break;
            case R.id.denglv_hb:
                // This tile checks the stored user rather than the token the other tiles check, so
                // login and logout have to set and clear both together.
                if (DaoSharedPreferences.getInstance().getUser() == null) {
                    startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_CODE);
                } else {
                    RequestClient.post("/user/logout", null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            ToastUtil.show(MainActivity.this, response.optString("message"));
                            // The stored user and token are cleared by saving empty strings, and
                            // only after a successful response.
                            DaoSharedPreferences.getInstance().setUser("");
                            DaoSharedPreferences.getInstance().setToken("");
                            denglv_tv.setText("登录注册");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the login request code updates the label; a login left without that
        // result leaves the label unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case LOGIN_CODE:
                        // Re-reads the user that LoginActivity saved before finishing, because
                        // that result is sent without an Intent and carries no data.
                        if (DaoSharedPreferences.getInstance().getUser() != null) {
                            denglv_tv.setText("注销");
                        }
                        break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 10000 and 11500 ms are 1500 apart, which is under 2000, so the
        // second press exits. With presses at 10000 and 12500, the second only shows the hint and
        // starts a new window from 12500.
        long nowTime = System.currentTimeMillis();
        if ((nowTime - mLastClickBackTime) < 2000) {
            super.onBackPressed();
            App.getInstance().exitApplication();
        } else {
            ToastUtil.show(this, "再按一次退出应用");
        }
        // Updated on every press, including the exiting one, so the window is always measured from
        // the latest press.
        mLastClickBackTime = nowTime;
    }
}

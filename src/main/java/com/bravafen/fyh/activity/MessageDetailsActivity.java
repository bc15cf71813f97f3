/*
 * Loads one article by id from /article/detail, shows its title, date and HTML body, and offers a
 * favourite toggle in the title bar. The fetched Msg is kept in msg and shared with
 * onRightClickAction, which reads its id and favorited flag to choose between /favorite/add and
 * /favorite/delete. The toggle label is set only after the article loads. A tap before that
 * returns early because msg is still null.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Msg;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One article (the int extra "article_id"): title, date and HTML content. The right title action
 * adds it to or removes it from the user's favourites.
 */
public class MessageDetailsActivity extends BaseActivity {
    private TextView msg_title_tv, time_tv;
    private WebView webView;
    private Msg msg;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_message_details;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "资讯详情", getResources().getDrawable(R.drawable.back_ic));
        msg_title_tv = (TextView) findViewById(R.id.msg_title_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        webView = (WebView) findViewById(R.id.webView);
        // A missing extra falls back to id 0, which is still requested.
        doRequest(getIntent().getIntExtra("article_id", 0));
    }

    private void doRequest(int id) {
        // The progress dialog is dismissed in both onSuccess and onFailure, so it closes on either
        // outcome.
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("id", id);
        RequestClient.get("/article/detail", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissProgressDialog();
                if (response.optInt("status") == 200) {
                    msg = parse(response.optString("data"), Msg.class);
                    if (msg != null) {
                        msg_title_tv.setText(msg.title);
                        time_tv.setText(msg.created_at);
                        // The body is HTML text rather than a URL, so it is loaded as data
                        // together with its MIME type and encoding.
                        webView.loadDataWithBaseURL(null, msg.content, "text/html", "utf-8", null);
                        // favorited 1 means the article is already a favourite, so the action
                        // offers removal; any other value offers adding it.
                        initRight(msg.favorited == 1 ? "取消收藏" : "收藏", null);
                    }
                } else {
                    ToastUtil.show(MessageDetailsActivity.this, response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onRightClickAction() {
        super.onRightClickAction();
        if (msg == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", msg.id);
        // The path follows the current flag: favorited 1 posts to /favorite/delete.
        String path = msg.favorited == 1 ? "/favorite/delete" : "/favorite/add";
        RequestClient.post(path, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("status") == 200) {
                    // The local flag and the label flip only on status 200. The server's message
                    // is shown as a toast either way.
                    msg.favorited = msg.favorited == 1 ? 0 : 1;
                    initRight(msg.favorited == 1 ? "取消收藏" : "收藏", null);
                }
                ToastUtil.show(MessageDetailsActivity.this, response.optString("message"));
            }
        });
    }
}

/*
 * Shows subscribed articles (type "subscribe") under a banner, inside a scroll view that can be
 * refreshed from both ends. Pulling down clears mList and resets page to 1. Pulling up requests
 * the current page, and each successful non-empty reply appends its items and advances page. Two
 * text views open MsgListActivity with type 4 and ChannelActivity. Tapping an article opens
 * MessageDetailsActivity with its id.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.MsgAdapter;
import com.bravafen.fyh.model.Constants;
import com.bravafen.fyh.model.Msg;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.widget.BannerView;
import com.bravafen.library.utils.CollectionUtil;
import com.bravafen.library.utils.ToastUtil;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshBase;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCustomActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>, AdapterView.OnItemClickListener {
    PullToRefreshScrollView svHome;
    ListView msg_lv;
    MsgAdapter msgAdapter;
    /**
     * Next page to request; it advances only when a reply contains items.
     */
    int page = 1;
    List<Msg> mList = new ArrayList<Msg>();

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_my_custom;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "我要定制", getResources().getDrawable(R.drawable.back_ic));

        svHome = (PullToRefreshScrollView) findViewById(R.id.svHome);
        // BOTH allows pulling at the top and at the bottom, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        svHome.setMode(PullToRefreshBase.Mode.BOTH);
        svHome.setOnRefreshListener(this);
        msg_lv = (ListView) findViewById(R.id.msg_lv);
        msgAdapter = new MsgAdapter(this);
        msg_lv.setAdapter(msgAdapter);
        msg_lv.setOnItemClickListener(this);

        initBanner(null);
        findViewById(R.id.wddy_tv).setOnClickListener(this);
        findViewById(R.id.wddz_tv).setOnClickListener(this);

        // The first page is requested as soon as the screen is built.
        doRequest();
    }

    /**
     * Every call shows the progress dialog, and both callbacks dismiss it and end the refresh
     * animation, so each request is matched by exactly one dismiss.
     */
    private void doRequest() {
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("type", "subscribe");
        params.put("limit", Constants.LIMIT);
        params.put("page", page);
        RequestClient.get("/article/list", params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Example: from page 1, a reply with items appends them and sets page to 2. An
                // empty list or a non-200 status keeps page at 1, so the next pull up asks for
                // page 1 again.
                if (response.optInt("status") == 200) {
                    List<Msg> msgList = parseList(response.optString("data"), new TypeToken<List<Msg>>() {
                    }.getType());
                    if (!CollectionUtil.isEmpty(msgList)) {
                        mList.addAll(msgList);
                        page++;
                    }
                } else {
                    ToastUtil.show(MyCustomActivity.this, response.optString("message"));
                }
                // Runs after either branch, so the adapter reflects mList even when a pull down
                // has just cleared it and the reply was empty.
                msgAdapter.setDataSource(mList);
                svHome.onRefreshComplete();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                svHome.onRefreshComplete();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same banner setup as the home screen, but with different second and third images and a click
     * listener with an empty body.
     */
    private void initBanner(String[] array) {
        int[] images = {R.drawable.main_1, R.drawable.banli_2, R.drawable.banli_3};
        final BannerView bvHome = (BannerView) findViewById(R.id.adgallery);
        final LinearLayout ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
        bvHome.start(this, array, images, 3000, ovalLayout,
                R.drawable.point_focused, R.drawable.point_unfocused, null, null);
        bvHome.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wddy_tv:
                Intent intent = new Intent(this, MsgListActivity.class);
                intent.putExtra("title", "我的订阅");
                // Opens the shared article list with the title "我的订阅" and category 4, which
                // MsgListActivity sends as cat_id.
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.wddz_tv:
                Intent intent2 = new Intent(this, ChannelActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Clearing the list and resetting page before the request makes the reply rebuild the list
        // from page 1.
        mList.clear();
        page = 1;
        doRequest();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        doRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Msg msg = (Msg) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra("article_id", msg.id);
        startActivity(intent);
    }
}

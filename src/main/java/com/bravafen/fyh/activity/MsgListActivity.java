/*
 * Lists the articles of one category, taken from the "type" extra, in a pull-to-refresh list that
 * loads page by page. Each request sends the current page. A successful non-empty reply appends
 * its items to mList and advances page, so reaching the last item asks for the next page. Pulling
 * to refresh clears mList and resets page to 1 before requesting again. Tapping an item opens
 * MessageDetailsActivity with its article id.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.MsgAdapter;
import com.bravafen.fyh.model.Constants;
import com.bravafen.fyh.model.Msg;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.CollectionUtil;
import com.bravafen.library.utils.ToastUtil;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshBase;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MsgListActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    private PullToRefreshListView msg_lv;
    private MsgAdapter msgAdapter;

    List<Msg> mList = new ArrayList<Msg>();
    /**
     * Next page to request, starting at 1. It advances only when a page returns items, so after an
     * empty reply the next scroll to the end asks for the same page again.
     */
    private int page = 1;
    /**
     * Category sent as cat_id; it is 0 when the intent has no "type" extra.
     */
    private int type;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void initView(View contentView) {
        String title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));
        msg_lv = (PullToRefreshListView) findViewById(R.id.msg_lv);
        msgAdapter = new MsgAdapter(this);
        msg_lv.setAdapter(msgAdapter);
        msg_lv.getRefreshableView().setOnItemClickListener(this);
        msg_lv.setOnLastItemVisibleListener(this);
        msg_lv.setOnRefreshListener(this);
        doRequest();
    }

    private void doRequest() {
        // Captures the page value at send time so the callback can compare it with the current
        // page.
        final int requested = page;
        RequestParams params = new RequestParams();
        params.put("cat_id", type);
        params.put("limit", Constants.LIMIT);
        params.put("page", page);
        RequestClient.get("/article/list", params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A reply for a page that an earlier reply or a refresh has moved past would add
                // its items twice or after the reloaded ones.
                if (requested != page) {
                    return;
                }
                if (response.optInt("status") == 200) {
                    List<Msg> msgList = parseList(response.optString("data"), new TypeToken<List<Msg>>() {
                    }.getType());
                    // An empty page leaves page unchanged, but the adapter is still given the
                    // current list below.
                    if (!CollectionUtil.isEmpty(msgList)) {
                        mList.addAll(msgList);
                        page++;
                    }
                } else {
                    ToastUtil.show(MsgListActivity.this, response.optString("message"));
                }
                // Runs on non-200 replies as well, so the refresh indicator stops after every
                // response.
                msgAdapter.setDataSource(mList);
                msg_lv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                msg_lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onLastItemVisible() {
        doRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Msg msg = (Msg) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra("article_id", msg.id);
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting page also makes any reply still pending for a later page fail the requested !=
        // page check. Example: with a request for page 3 pending, a refresh sets page to 1, and
        // the late page 3 reply is dropped.
        mList.clear();
        page = 1;
        doRequest();
    }
}

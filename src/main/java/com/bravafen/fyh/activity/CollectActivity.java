/*
 * Shows the user's saved articles in a pull-to-refresh list, ten per request. doRequest fetches
 * the page held in page and appends the inner favorites entry of each returned item to
 * collectList. It advances page only after a non-empty batch. Reaching the last row asks for the
 * next page, pulling down clears the list and restarts from page 1, and tapping a row opens the
 * article details by id.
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

/**
 * 我的收藏
 */
public class CollectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener{
    private PullToRefreshListView collect_lv;
    private MsgAdapter collectAdapter;
    /**
     * Accumulates every page loaded since the last refresh; the adapter gets this same list after
     * each reply.
     */
    List<Msg> collectList=new ArrayList<>();
    /**
     * Next page to ask for, 1-based; it moves only after a non-empty batch.
     */
    int page=1;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "我的收藏", getResources().getDrawable(R.drawable.back_ic));
        collect_lv=(PullToRefreshListView)findViewById(R.id.collect_lv);
        collectAdapter=new MsgAdapter(this);
        collect_lv.setAdapter(collectAdapter);
        collect_lv.getRefreshableView().setOnItemClickListener(this);
        collect_lv.setOnLastItemVisibleListener(this);
        collect_lv.setOnRefreshListener(this);
        doRequest();
    }

    private void doRequest() {
        // Captured so the reply can be matched against the current page. Example: two last-item
        // events both request page 2; the first reply moves page to 3, so the second reply,
        // carrying requested 2, is dropped.
        final int requested = page;
        RequestParams params=new RequestParams();
        params.put("limit",10);
        params.put("page",page);
        RequestClient.get("/favorite/list", params, new ApiResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A reply for a page that an earlier reply or a refresh has moved past would add
                // its items twice or after the reloaded ones.
                if (requested != page) {
                    return;
                }

                if(response.optInt("status")==200){
                    List<Msg> list = parseList(response.optString("data"), new TypeToken<List<Msg>>() {
                    }.getType());
                    if(!CollectionUtil.isEmpty(list)){
                        // An empty batch leaves page unchanged, so the next scroll to the end asks
                        // for the same page again.
                        page++;
                    }
                    for(int i=0;i<list.size();i++){
                       // Each reply item wraps the listed article in its favorites field; only
                       // that inner Msg is stored, and it is what onItemClick casts and reads the
                       // id from.
                       collectList.add(list.get(i).favorites);
                    }
                }else{
                    ToastUtil.show(CollectActivity.this, response.optString("message"));
                }
                // Handed over after error statuses too, so rows already loaded stay in the
                // adapter.
                collectAdapter.setDataSource(collectList);
                collect_lv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                collect_lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onLastItemVisible() {
        doRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Msg msg=(Msg)parent.getItemAtPosition(position);
        Intent intent=new Intent(this,MessageDetailsActivity.class);
        intent.putExtra("article_id",msg.id);
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page and list are reset before the request, so the page-1 reply fills an empty list and
        // pending replies for later pages fail the page check.
        page=1;
        collectList.clear();
        doRequest();
    }
}

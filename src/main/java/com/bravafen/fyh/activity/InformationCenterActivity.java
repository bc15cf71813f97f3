/*
 * Front page of the information section: a banner, five tiles leading to other article screens,
 * and a pull-to-refresh list of "center" articles. Pulling down clears mList and reloads page 1,
 * and pulling up fetches the next page. Each non-empty batch is appended and advances page. Every
 * request shows a progress dialog that both callbacks dismiss.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.bravafen.fyh.widget.CustomListView;
import com.bravafen.library.utils.CollectionUtil;
import com.bravafen.library.utils.ToastUtil;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshBase;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class InformationCenterActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> ,AdapterView.OnItemClickListener{

    /**
     * Next page to request, 1-based; unchanged after an empty batch.
     */
    int page=1;
    PullToRefreshScrollView svHome;
    /**
     * Articles loaded since the last pull-down; passed whole to the adapter after every reply.
     */
    List<Msg> mList=new ArrayList<>();
    MsgAdapter msgAdapter;
    CustomListView msg_lv;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_information_center;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "信息中心", getResources().getDrawable(R.drawable.back_ic));
        svHome = (PullToRefreshScrollView) findViewById(R.id.svHome);
        // BOTH is what makes onPullDownToRefresh and onPullUpToRefresh reachable.
        svHome.setMode(PullToRefreshBase.Mode.BOTH);
        svHome.setOnRefreshListener(this);
        msg_lv=(CustomListView)findViewById(R.id.msg_lv);
        msgAdapter=new MsgAdapter(this);
        msg_lv.setAdapter(msgAdapter);
        msg_lv.setOnItemClickListener(this);
        initBanner(null);
        findViewById(R.id.zcxx_tv).setOnClickListener(this);
        findViewById(R.id.kpjy_tv).setOnClickListener(this);
        findViewById(R.id.zwxx_tv).setOnClickListener(this);
        findViewById(R.id.xwxc_tv).setOnClickListener(this);
        findViewById(R.id.xtxx_tv).setOnClickListener(this);
        doRequest();
    }

    private void doRequest() {
        // Shown at the start of every request, pull gestures included, and dismissed in both
        // onSuccess and onFailure.
        showProgressDialog();
        RequestParams params=new RequestParams();
        // Filters by the "center" type, while CoupeActivity sends a cat_id instead.
        params.put("type","center");
        params.put("limit",Constants.LIMIT);
        params.put("page",page);
        RequestClient.get("/article/list", params, new ApiResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response.optInt("status")==200){
                    List<Msg> msgList = parseList(response.optString("data"), new TypeToken<List<Msg>>() {
                    }.getType());
                    // Example: page 2 returns a batch, which is appended, and page becomes 3; if
                    // page 3 then returns nothing, page stays 3 and the next pull-up asks for it
                    // again.
                    if(!CollectionUtil.isEmpty(msgList)){
                        mList.addAll(msgList);
                        page++;
                    }
                }else{
                    ToastUtil.show(InformationCenterActivity.this,response.optString("message"));
                }
                msgAdapter.setDataSource(mList);
                svHome.onRefreshComplete();
                // Dismissed after the list update, for error statuses as well.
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

    private void initBanner(String[] array){
        // Three local drawables and no text array; the click handler ignores the index.
        int[] images = new int[]{R.drawable.xinxi_1,
                R.drawable.xinxi_2,
                R.drawable.xinxi_3};
        BannerView bvHome = (BannerView) findViewById(R.id.adgallery);
        LinearLayout ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
        bvHome.start(this,array, images,
                3000, ovalLayout, R.drawable.point_focused,
                R.drawable.point_unfocused, null, null);
        bvHome.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {

            @Override
            public void onItemClick(int curIndex) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each tile builds its own intent with a "title" and "type" extra; other views get only
        // the base handler.
        switch (v.getId()){
            case R.id.zcxx_tv:
                Intent intent=new Intent(this,MsgListActivity.class);
                intent.putExtra("title", "政策信息");
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.kpjy_tv:
                // CoupeActivity reads this type as its cat_id, so the tile opens category 16 with
                // that screen's banner and six topic tiles.
                Intent intent1=new Intent(this,CoupeActivity.class);
                intent1.putExtra("title", "科普教育");
                intent1.putExtra("type", 16);
                startActivity(intent1);
                break;
            case R.id.zwxx_tv:
                Intent intent2=new Intent(this,MsgListActivity.class);
                intent2.putExtra("title", "政务信息");
                intent2.putExtra("type", 15);
                startActivity(intent2);
                break;
            case R.id.xwxc_tv:
                Intent intent3=new Intent(this,NewsPropagandaActivity.class);
                intent3.putExtra("title", "新闻宣传");
                intent3.putExtra("type", 8);
                startActivity(intent3);
                break;
            case R.id.xtxx_tv:
                Intent intent4=new Intent(this,MsgListActivity.class);
                intent4.putExtra("title", "系统消息");
                intent4.putExtra("type", 1);
                startActivity(intent4);
                break;

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Clear and reset come before the request, so the page-1 reply starts a fresh list.
        mList.clear();
        page=1;
        doRequest();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        doRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from msgAdapter, so the item is a Msg from mList, and its id goes out as
        // article_id.
        Msg msg=(Msg)parent.getItemAtPosition(position);
        Intent intent=new Intent(this,MessageDetailsActivity.class);
        intent.putExtra("article_id",msg.id);
        startActivity(intent);

    }
}

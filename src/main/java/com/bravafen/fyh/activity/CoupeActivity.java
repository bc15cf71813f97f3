/*
 * Lists the articles of one category under a banner and six topic tiles; the title and category id
 * come from the launching intent. The scroll view refreshes in both directions: pulling down
 * clears mList and reloads page 1, and pulling up asks for the next page. doRequest appends each
 * non-empty batch and then advances page. Topic tiles open MsgListActivity with a fixed title and
 * type, and tapping an article opens its details by id.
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

public class CoupeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>,AdapterView.OnItemClickListener {

    PullToRefreshScrollView svHome;
    MsgAdapter msgAdapter;
    CustomListView msg_lv;
    /**
     * Category id from the "type" extra, defaulting to 0, and sent as cat_id on every request;
     * InformationCenterActivity launches this screen with 16.
     */
    private  int type;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty batch.
     */
    private int page=1;

    /**
     * Every article loaded since the last pull-down; the adapter gets this same list after each
     * reply.
     */
    private List<Msg> mList=new ArrayList<Msg>();
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_coupe;
    }

    @Override
    protected void initView(View contentView) {
       String title=getIntent().getStringExtra("title");
        type=getIntent().getIntExtra("type",0);
        initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));
        svHome = (PullToRefreshScrollView) findViewById(R.id.svHome);
        // BOTH enables both pull callbacks below; with one direction only, either the reload or
        // the next-page path would never run.
        svHome.setMode(PullToRefreshBase.Mode.BOTH);
        svHome.setOnRefreshListener(this);
        msg_lv=(CustomListView)findViewById(R.id.msg_lv);
        msgAdapter=new MsgAdapter(this);
        msg_lv.setAdapter(msgAdapter);
        msg_lv.setOnItemClickListener(this);
        // No text array is passed, so the banner gets only the local images listed in initBanner.
        initBanner(null);
        findViewById(R.id.ysyy_tv).setOnClickListener(this);
        findViewById(R.id.byzn_tv).setOnClickListener(this);
        findViewById(R.id.gavh_tv).setOnClickListener(this);
        findViewById(R.id.qcjk_tv).setOnClickListener(this);
        findViewById(R.id.nxsz_tv).setOnClickListener(this);
        findViewById(R.id.vxsz_tv).setOnClickListener(this);
        // The first load starts from page 1 with an empty list, the same state onPullDownToRefresh
        // sets up.
        doRequest();
    }



    private void doRequest() {
        RequestParams params=new RequestParams();
        params.put("cat_id",type);
        params.put("limit",Constants.LIMIT);
        params.put("page",page);
        RequestClient.get("/article/list", params, new ApiResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response.optInt("status")==200){
                    List<Msg> msgList = parseList(response.optString("data"), new TypeToken<List<Msg>>() {
                    }.getType());
                    // An empty or missing batch adds nothing and keeps page, so pulling up at the
                    // end repeats the same page request.
                    if(!CollectionUtil.isEmpty(msgList)){
                        mList.addAll(msgList);
                        page++;
                    }
                }else{
                    ToastUtil.show(CoupeActivity.this,response.optString("message"));
                }
                // Runs after error statuses as well, keeping the current rows. onRefreshComplete
                // is called in both callbacks so that every pull the user starts is ended,
                // whatever the outcome.
                msgAdapter.setDataSource(mList);
                svHome.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                svHome.onRefreshComplete();
            }
        });
    }

    private void initBanner(String[] array) {

        // Three copies of one drawable, passed with a 3000 argument and the two point drawables;
        // the banner click handler below ignores the index.
        int[] images = new int[]{R.drawable.personal_bg,
                R.drawable.personal_bg,
                R.drawable.personal_bg};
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
        // One intent serves all six tiles: each case adds its own title and type extras before
        // starting it, and a click on any other view starts nothing.
        Intent intent=new Intent(this,MsgListActivity.class);
        switch (v.getId()){
            case R.id.ysyy_tv:
                intent.putExtra("title","优生优育");
                intent.putExtra("type",9);
                startActivity(intent);
                break;
            case R.id.byzn_tv:
                intent.putExtra("title","避孕指南");
                intent.putExtra("type",10);
                startActivity(intent);
                break;
            case R.id.gavh_tv:
                intent.putExtra("title","关爱女孩");
                intent.putExtra("type",11);
                startActivity(intent);
                break;
            case R.id.qcjk_tv:
                intent.putExtra("title","青春健康");
                intent.putExtra("type",12);
                startActivity(intent);
                break;
            case R.id.nxsz_tv:
                intent.putExtra("title","男性生殖");
                intent.putExtra("type",13);
                startActivity(intent);
                break;
            case R.id.vxsz_tv:
                intent.putExtra("title","女性生殖");
                intent.putExtra("type",14);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The list is cleared before the request, so earlier rows are dropped even if the reload
        // fails.
        mList.clear();
        page=1;
        doRequest();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Uses the current page, which already points one past the last non-empty batch.
        doRequest();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Msg msg=(Msg)parent.getItemAtPosition(position);
        Intent intent=new Intent(this,MessageDetailsActivity.class);
        intent.putExtra("article_id",msg.id);
        startActivity(intent);
    }
}

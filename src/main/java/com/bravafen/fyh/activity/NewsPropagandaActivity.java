/*
 * Shows a paged list of articles for one category, with an image banner above it and three buttons
 * that open other category lists. The category id and title come from the launching intent, and
 * the id is sent as the category filter on every request. doRequest is the single path that
 * fetches data: pull-down resets the page counter and the list before calling it, and pull-up
 * calls it again to get the next page. Results are added to mList and pushed to the adapter, and
 * each row opens the detail screen for its article.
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

public class NewsPropagandaActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>, AdapterView.OnItemClickListener {

    /**
     * List of articles, backed by msgAdapter, nested inside the pull-to-refresh scroll view.
     */
    CustomListView msg_lv;
    MsgAdapter msgAdapter;

    PullToRefreshScrollView svHome;
    /**
     * Category id from the intent extra "type", or 0 when the extra is absent, sent as "cat_id" on
     * each request.
     */
    private int type;

    /**
     * Next page to request, starting at 1; it only moves forward after a response that returns
     * articles.
     */
    private int page = 1;
    /**
     * All articles loaded so far across pages; doRequest adds to it and onPullDownToRefresh
     * empties it.
     */
    List<Msg> mList = new ArrayList<Msg>();

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_news_propaganda;
    }

    @Override
    protected void initView(View contentView) {
        String title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));

        svHome = (PullToRefreshScrollView) findViewById(R.id.svHome);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
        svHome.setMode(PullToRefreshBase.Mode.BOTH);
        svHome.setOnRefreshListener(this);

        msg_lv = (CustomListView) findViewById(R.id.msg_lv);
        msgAdapter = new MsgAdapter(this);
        msg_lv.setAdapter(msgAdapter);
        msg_lv.setOnItemClickListener(this);

        initBanner(null);

        findViewById(R.id.kpdy_tv).setOnClickListener(this);
        findViewById(R.id.gyxc_tv).setOnClickListener(this);
        findViewById(R.id.yshm_tv).setOnClickListener(this);

        doRequest();
    }

    /**
     * Fetches one page for the current category and page. The refresh indicator and progress
     * dialog are closed on both success and failure, so neither stays open after a request.
     */
    private void doRequest() {
        showProgressDialog();

        RequestParams params = new RequestParams();
        params.put("cat_id", type);
        params.put("limit", Constants.LIMIT);
        params.put("page", page);
        RequestClient.get("/article/list", params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response.optInt("status") == 200) {
                    List<Msg> msgList = parseList(response.optString("data"),
                            new TypeToken<List<Msg>>() {
                            }.getType());

                    // page only advances when the server returns items, so pulling up past the end
                    // asks for the same page again; for example after pages 1 and 2 load, page is
                    // 3, and an empty reply leaves it at 3.
                    if (!CollectionUtil.isEmpty(msgList)) {
                        mList.addAll(msgList);
                        page++;
                    }
                } else {
                    ToastUtil.show(NewsPropagandaActivity.this, response.optString("message"));
                }

                // Runs whether or not status was 200, so the adapter is always handed the current
                // mList.
                msgAdapter.setDataSource(mList);
                svHome.onRefreshComplete();

                dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure mList and page stay as they were, so the next pull-up retries the
                // same page.
                svHome.onRefreshComplete();

                dismissProgressDialog();
            }
        });
    }

    /**
     * Starts the banner with three local drawables and a 3000 interval; every caller passes null
     * for array.
     */
    private void initBanner(String[] array) {
        int[] images = new int[]{R.drawable.personal_bg,
                R.drawable.personal_bg, R.drawable.personal_bg};

        // 轮播图
        BannerView bvHome = (BannerView) findViewById(R.id.adgallery);
        LinearLayout ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
        bvHome.start(this, array, images, 3000, ovalLayout,
                R.drawable.point_focused, R.drawable.point_unfocused,
                null, null);
        bvHome.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then only reacts to the three
        // category buttons.
        super.onClick(v);
        // The intent is built for every click but only started for the three ids below, each with
        // its own title and type.
        Intent intent = new Intent(this, MsgListActivity.class);
        switch (v.getId()) {
            case R.id.kpdy_tv:
                intent.putExtra("title", "科普动员");
                intent.putExtra("type", 16);
                startActivity(intent);
                break;
            case R.id.gyxc_tv:
                intent.putExtra("title", "公益宣传");
                intent.putExtra("type", 17);
                startActivity(intent);
                break;
            case R.id.yshm_tv:
                intent.putExtra("title", "优生惠民");
                intent.putExtra("type", 18);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The list is cleared and page reset before the request, so the reply replaces the old
        // items instead of being added after them.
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
        // The adapter's row object is cast to Msg, and its id is passed on as "article_id".
        Msg msg = (Msg) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra("article_id", msg.id);
        startActivity(intent);
    }
}

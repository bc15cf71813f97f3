/*
 * Splits the server's channel list into subscribed and unsubscribed channels and lets a tap move a
 * channel between two grids. userList and otherList back both grids. doRequest refills them from
 * /channel/list, move shifts one item and flips its selected flag, and refresh hands both lists to
 * the adapters after each change. A tap updates the screen first and then posts the new state. A
 * rejected or failed post calls move again on the same item, and because move decides by the
 * item's current flag, that sends it back.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.model.ChannelItem;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.adapter.BaseAbsAdapter;
import com.bravafen.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Subscribed channels (userGridView) and the other channels (otherGridView). A tap moves a channel
 * to the other grid and saves its new state on the server; if the server refuses, it moves back.
 */
public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list of the subscribed grid; after doRequest it holds only items whose selected is
     * 1.
     */
    private final List<ChannelItem> userList = new ArrayList<ChannelItem>();
    private final List<ChannelItem> otherList = new ArrayList<ChannelItem>();
    private GridView userGridView, otherGridView;
    private ChannelAdapter userAdapter, otherAdapter;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_channel;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "我的定制", getResources().getDrawable(R.drawable.back_ic));
        userGridView = (GridView) findViewById(R.id.userGridView);
        otherGridView = (GridView) findViewById(R.id.otherGridView);
        userAdapter = new ChannelAdapter();
        otherAdapter = new ChannelAdapter();
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);
        // Both grids share this activity as listener. onItemClick reads the item from whichever
        // grid was tapped, so it needs no grid check.
        userGridView.setOnItemClickListener(this);
        otherGridView.setOnItemClickListener(this);
        doRequest();
    }

    /**
     * Both lists are cleared before refilling, so a second load replaces the rows instead of
     * appending. A null parse result leaves both grids empty, and a non-200 status keeps the old
     * lists and shows the server message.
     */
    private void doRequest() {
        RequestClient.get("/channel/list", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("status") == 200) {
                    List<ChannelItem> list = parseList(response.optString("data"), new TypeToken<List<ChannelItem>>() {
                    }.getType());
                    userList.clear();
                    otherList.clear();
                    if (list != null) {
                        for (ChannelItem item : list) {
                            if (isSelected(item)) {
                                userList.add(item);
                            } else {
                                otherList.add(item);
                            }
                        }
                    }
                    refresh();
                } else {
                    ToastUtil.show(ChannelActivity.this, response.optString("message"));
                }
            }
        });
    }

    /**
     * A null selected counts as not subscribed. The null check has to come first, because
     * comparing a null Integer with 1 unboxes it and throws.
     */
    private static boolean isSelected(ChannelItem item) {
        return item.selected != null && item.selected == 1;
    }

    /**
     * Hands both lists to their adapters again; doRequest and move call this after every change to
     * the lists.
     */
    private void refresh() {
        userAdapter.setDataSource(userList);
        otherAdapter.setDataSource(otherList);
    }

    /** Moves the channel to the other grid and flips its selected state. */
    private void move(ChannelItem item) {
        // The flag is read before it changes. A subscribed item (selected 1) goes to otherList and
        // becomes 0; any other item goes to userList and becomes 1. Calling move twice on one item
        // therefore restores both its list and its flag, which the undo in onItemClick relies on.
        if (isSelected(item)) {
            userList.remove(item);
            otherList.add(item);
            item.selected = 0;
        } else {
            otherList.remove(item);
            userList.add(item);
            item.selected = 1;
        }
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // final so the response callbacks can move this same object back.
        final ChannelItem item = (ChannelItem) parent.getItemAtPosition(position);
        // move runs before the params are built, so "selected" carries the new state: tapping an
        // unsubscribed channel posts selected=1.
        move(item);
        RequestParams params = new RequestParams();
        params.put("id", item.id);
        params.put("selected", item.selected);
        RequestClient.post("/channel/subscribe", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any status other than 200 undoes the move on screen and shows the server's
                // reason.
                if (response.optInt("status") != 200) {
                    move(item);
                    ToastUtil.show(ChannelActivity.this, response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network or HTTP failure also undoes the move, so the grids return to their
                // state before the tap.
                move(item);
            }
        });
    }

    private class ChannelAdapter extends BaseAbsAdapter<ChannelItem> {
        ChannelAdapter() {
            super(ChannelActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycled view is the TextView itself, so casting convertView is enough; when it
            // is null, a new one is inflated from channel_item.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) mInflater.inflate(R.layout.channel_item, parent, false);
            }
            tv.setText(getItem(position).name);
            return tv;
        }
    }
}

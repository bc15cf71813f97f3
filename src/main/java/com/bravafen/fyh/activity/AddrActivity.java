/*
 * Loads the user's addresses from /address/list into a ListView and opens the editor to add or
 * change one. initView creates the adapter before calling doRequest because the response handler
 * writes into addrAdapter. The 新增 action and a row tap both start AddAddrActivity with request
 * code EDIT_CODE. onActivityResult reloads the whole list only when that code comes back with
 * RESULT_OK, so a cancelled edit leaves the list as it was.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Addr;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.adapter.BaseAbsAdapter;
import com.bravafen.library.utils.ToastUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The user's delivery addresses. 新增 and a row tap open AddAddrActivity (a row passes its Addr as
 * "addr"); a saved address reloads the list.
 */
public class AddrActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code shared by the add launch and the edit launch, so one check in onActivityResult
     * covers both.
     */
    public static final int EDIT_CODE = 0x01;
    private AddrAdapter addrAdapter;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_addr;
    }

    @Override
    protected void initView(View contentView) {
        initLeftTv("", "收货地址", getResources().getDrawable(R.drawable.back_ic));
        initRight("新增", null);
        ListView addr_lv = (ListView) findViewById(R.id.addr_lv);
        addrAdapter = new AddrAdapter();
        addr_lv.setAdapter(addrAdapter);
        addr_lv.setOnItemClickListener(this);
        doRequest();
    }

    /**
     * Fetches the address list. A response whose status field is 200 replaces the adapter's rows
     * with the parsed data array. Any other status shows the server's message as a toast and keeps
     * the current rows.
     */
    private void doRequest() {
        RequestClient.get("/address/list", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("status") == 200) {
                    List<Addr> list = parseList(response.optString("data"), new TypeToken<List<Addr>>() {
                    }.getType());
                    addrAdapter.setDataSource(list);
                } else {
                    ToastUtil.show(AddrActivity.this, response.optString("message"));
                }
            }
        });
    }

    @Override
    protected void onRightClickAction() {
        super.onRightClickAction();
        startActivityForResult(new Intent(this, AddAddrActivity.class), EDIT_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddAddrActivity.class);
        // Addr is Parcelable, which is what lets it travel in the Intent as the "addr" extra.
        intent.putExtra("addr", (Addr) parent.getItemAtPosition(position));
        startActivityForResult(intent, EDIT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_CODE && resultCode == RESULT_OK) {
            doRequest();
        }
    }

    private class AddrAdapter extends BaseAbsAdapter<Addr> {
        AddrAdapter() {
            super(AddrActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a reused row has all three
            // texts overwritten below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_addr_list_item, parent, false);
            }
            // Region name and street address are joined with no separator, and each null part
            // counts as empty, so region "X" with a null address shows just "X".
            Addr addr = getItem(position);
            ((TextView) convertView.findViewById(R.id.name_tv)).setText(addr.consignee);
            ((TextView) convertView.findViewById(R.id.phone_tv)).setText(addr.contact_mobile);
            ((TextView) convertView.findViewById(R.id.addr_tv)).setText(
                    (addr.region_name == null ? "" : addr.region_name) + (addr.address == null ? "" : addr.address));
            return convertView;
        }
    }
}

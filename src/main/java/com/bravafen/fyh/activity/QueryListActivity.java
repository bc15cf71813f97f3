/*
 * Shows how far the user's application of one type has progressed through four stages. initView
 * reads the title and "query_type" from the launching intent and then calls doRequest once.
 * doRequest fetches "/get-reservation-file" for that type. The callback either shows a "not yet
 * handled" message or reveals the progress layout and colors the stage that matches the returned
 * status. The list, adapter and last-item listener have no effect on what is shown.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.QueryAdapter;
import com.bravafen.fyh.model.Query;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.library.utils.ToastUtil;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshBase;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryListActivity extends BaseActivity implements
		PullToRefreshBase.OnLastItemVisibleListener {

	private LinearLayout progress_layout;
	/**
	 * The four stage labels, in order. Each recognized status paints exactly one of them red and
	 * the other three in the subtitle color.
	 */
	private TextView progress_one_tv, progress_two_tv, progress_three_tv, progress_four_tv;

	private TextView shouli_state_tv;

	private PullToRefreshListView query_lv;
	private QueryAdapter queryAdapter;

	List<Query> querList = new ArrayList<Query>();

	/**
	 * Sent as the "type" request parameter, so one activity serves every business type the caller
	 * names.
	 */
	private String query_type;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_query_list;
	}

	@Override
	protected void initView(View contentView) {
		// The caller's title goes into the title bar, so the header matches whichever type was
		// opened.
		final String title = getIntent().getStringExtra("title");
		initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));

		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);

		progress_one_tv = (TextView) findViewById(R.id.progress_one_tv);
		progress_two_tv = (TextView) findViewById(R.id.progress_two_tv);
		progress_three_tv = (TextView) findViewById(R.id.progress_three_tv);
		progress_four_tv = (TextView) findViewById(R.id.progress_four_tv);
		shouli_state_tv = (TextView) findViewById(R.id.shouli_state_tv);

		query_type = getIntent().getStringExtra("query_type");
		doRequest();

	}

	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("type", query_type);
		RequestClient.get("/get-reservation-file", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Success is judged by the "status" field in the JSON body, not by the
						// HTTP code. optInt gives 0 when the field is absent, so a body without it
						// falls to the toast branch.
						if (response.optInt("status") == 200) {
							try {
								// A null or missing "data" means nothing has been filed: the "not
								// yet handled" branch, and the progress layout stays hidden.
								if (response.isNull("data")) {
									shouli_state_tv.setText("您还尚未办理此业务");
								} else {
									progress_layout.setVisibility(View.VISIBLE);
									// optString turns the nested object back into JSON text, and
									// this line re-parses it. A value that is not an object throws
									// JSONException, which the catch below handles.
									JSONObject jsonObject = new JSONObject(
											response.optString("data"));
									String statusString = jsonObject.optString("status");
									String statusDesc = jsonObject.optString("status_desc");
									// Mapping: wait_auth lights stage one, not_pass_auth stage
									// two, wait_process stage three, pass_process stage four. Only
									// not_pass_auth also shows status_desc as the state text. A
									// missing status reads as "", so equals never meets null. Any
									// other value leaves the colors untouched while the layout
									// stays visible.
									if (statusString.equals("wait_auth")){
										progress_one_tv.setTextColor(getResources().getColor(R.color.red));
										progress_two_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_three_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_four_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
									}else if(statusString.equals("not_pass_auth")){
										progress_one_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_two_tv.setTextColor(getResources().getColor(R.color.red));
										progress_three_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_four_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										shouli_state_tv.setText(statusDesc);
									}else if(statusString.equals("wait_process")){
										progress_one_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_two_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_three_tv.setTextColor(getResources().getColor(R.color.red));
										progress_four_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
									}else if(statusString.equals("pass_process")){
										progress_one_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_two_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_three_tv.setTextColor(getResources().getColor(R.color.subtitle_color));
										progress_four_tv.setTextColor(getResources().getColor(R.color.red));
									}
								}

							} catch (JSONException e) {
								// A parse error is only logged. The progress layout may already
								// have been made visible before the throw.
								System.out.println(e);
								e.printStackTrace();
							}
						} else {
							// On a non-200 status the server's own message is shown as a toast,
							// and the screen is left as it was.
							ToastUtil.show(QueryListActivity.this,
									response.optString("message"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On a transport failure only the superclass handler runs, and nothing on
						// screen changes.
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@Override
	public void onLastItemVisible() {

	}
}

/*
 * Fills each list row with a Query's title, handling status and date, and reuses rows through a
 * ViewHolder stored in the view's tag.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Query;
import com.bravafen.library.adapter.BaseAbsAdapter;

/**
 * queryAdapter
 * 
 */
public class QueryAdapter extends BaseAbsAdapter<Query> {
	public QueryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_query_list_item,
					null);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item must be non-null, because its fields are read without a check.
		Query query = getItem(position);
		holder.title_tv.setText(query.title);
		// Only state 1 counts as done ("办理成功", in red); every other value, including 0 or negative
		// ones, shows "办理中" in the subtitle colour. Both branches set text and colour, so a
		// recycled row never keeps the previous row's colour.
		if(query.state == 1){
			holder.state_tv.setText("办理成功");
			holder.state_tv.setTextColor(mContext.getResources().getColor(R.color.red));
		}else {
			holder.state_tv.setText("办理中");
			holder.state_tv.setTextColor(mContext.getResources().getColor(R.color.subtitle_color));
		}
		holder.date_tv.setText(query.date);
		
		return convertView;
	}

	private class ViewHolder {
		public TextView title_tv;
		public TextView state_tv;
		public TextView date_tv;
	}

}

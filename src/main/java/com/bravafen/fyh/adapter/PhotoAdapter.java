/*
 * Renders each Photo in the upload grid as a single ImageView. A TYPE_PHOTO entry shows its bitmap
 * and a TYPE_ADD entry shows a fixed add icon. Rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.bravafen.fyh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Photo;
import com.bravafen.library.adapter.BaseAbsAdapter;

/**
 * photoAdapter
 * 
 */
public class PhotoAdapter extends BaseAbsAdapter<Photo> {
	
	/**
	 * These must stay equal to UploadActivity's type constants.
	 */
	private static final int TYPE_PHOTO = 0;
	private static final int TYPE_ADD = 1;
	
	public PhotoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Photo photo = getItem(position);
		// A layout is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_list_item, null);
			holder = new ViewHolder();
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null item or an unknown type leaves whatever image the reused view showed last.
		if (photo != null) {
			switch (photo.type) {
			case TYPE_PHOTO:
				holder.photoIv.setImageBitmap(getItem(position).photo);
				break;
			case TYPE_ADD:
				holder.photoIv.setImageResource(R.drawable.mood_add_ic);
				break;

			default:
				break;
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		public ImageView photoIv;
	}

}

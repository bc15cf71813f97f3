/*
 * Lets the user collect up to five cropped photos in a grid and submit them to "/upload".
 * photoList is shared by the grid adapter and every handler here. While fewer than five photos are
 * present, it ends with one add tile (TYPE_ADD). Tapping the add tile opens TakePhotoDialog.
 * Gallery and camera results then come back through onActivityResult, and a crop result inserts
 * the photo just before the add tile. Tapping a photo asks for confirmation and then removes it.
 * The right-hand button saves every entry as a PNG and posts the first file.
 */
package com.bravafen.fyh.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.http.RequestParams;
import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.PhotoAdapter;
import com.bravafen.fyh.model.Constants;
import com.bravafen.fyh.model.Photo;
import com.bravafen.fyh.tool.DialogUtil;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.tool.TakePhotoUtil;
import com.bravafen.fyh.widget.TakePhotoDialog;
import com.bravafen.library.utils.ImageUtil;
import com.bravafen.library.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 上传图片
 */
public class UploadActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private GridView photo_gv;
	private PhotoAdapter photoAdapter;
	/**
	 * Ordered list of photos followed by the add tile; holds at most six entries before the size
	 * check in onActivityResult trims it.
	 */
	private List<Photo> photoList = new ArrayList<Photo>();
	
	/**
	 * These values must match the ones PhotoAdapter switches on, or tiles render with the wrong
	 * image.
	 */
	private static final int TYPE_PHOTO = 0;
	private static final int TYPE_ADD = 1;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_upload;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "上传", getResources().getDrawable(R.drawable.back_ic));
		initRight("提交", null);
		
		photo_gv = (GridView)findViewById(R.id.photo_gv);
		photoAdapter = new PhotoAdapter(this);
		Photo photo = new Photo();
		// The list starts with only the add tile, so the first tap always opens the photo dialog.
		photo.type = TYPE_ADD;
		photoList.add(photo);
		photoAdapter.setDataSource(photoList);
		photo_gv.setAdapter(photoAdapter);
		photo_gv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Photo photo = (Photo) parent.getItemAtPosition(position);
		if(photo.type == TYPE_ADD){
			new TakePhotoDialog(UploadActivity.this).showDialog(false, "");
		}else {
			//确认后删除照片
			Dialog dialog = DialogUtil.createDialog(UploadActivity.this, "您是否确定要删除此照片？", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes by reference, so only the tapped entry goes even if two
							// bitmaps look alike.
							photoList.remove(photo);
							// Five photos had no add tile; the four left get it back.
							if(photoList.get(photoList.size() - 1).type != TYPE_ADD){
								Photo addPhoto = new Photo();
								addPhoto.type = TYPE_ADD;
								photoList.add(addPhoto);
							}
							// The same list is handed back to the adapter so the grid shows the
							// change.
							photoAdapter.setDataSource(photoList);
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onRightClickAction() {
		super.onRightClickAction();
		
		List<String> localPathList = new ArrayList<String>();
		for (int i = 0; i < photoList.size(); i++) {
			// Each entry is written as moodphoto<i>.png by its index; for example, the second
			// entry becomes moodphoto1.png.
			localPathList.add(ImageUtil.saveBitmap(UploadActivity.this, 
					photoList.get(i).photo, 0, null, "moodphoto"+i+".png", true));
		}
		
		RequestParams params = new RequestParams();
		try {
			// Only the first saved path is attached, under the "file" key.
			params.put("file", new File(localPathList.get(0)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		RequestClient.post("/upload", params, new ApiResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// On failure the server's response string is shown as a toast; success only defers
				// to the base handler.
				ToastUtil.show(UploadActivity.this, responseString);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK is acted on; cancelled or other results leave the list unchanged.
		switch (resultCode) {
		case RESULT_OK:{
			switch (requestCode) {
			// The gallery and camera codes are passed on to TakePhotoUtil. A bitmap is added to the
			// list only on the crop code.
			case Constants.PICTURE_LOCAL_CODE://选择本地图片
				TakePhotoUtil.resultForLocalPicture(data, UploadActivity.this);
				break;
			case Constants.TAKE_PHOTO_CODE://拍照
				TakePhotoUtil.resultForTakePicture(UploadActivity.this);
				break;
			case Constants.PHOTO_CUT_CODE://剪切照片
				Bitmap bitmap = TakePhotoUtil.resultForCutPicture(data, null, 150);
				Photo moodPhoto = new Photo();
				moodPhoto.type = TYPE_PHOTO;
				moodPhoto.photo = bitmap;
				// Inserts before the last index, which holds the add tile: [p1, add] with size 2
				// inserts at 1, giving [p1, p2, add].
				photoList.add(photoList.size() - 1, moodPhoto);
				// Size 6 means five photos plus the add tile; dropping the last entry removes the
				// tile, so no more photos can be added until one is deleted.
				if(photoList.size()==6){
					photoList.remove(photoList.size() - 1);
				}
				photoAdapter.setDataSource(photoList);
				break;
			default:
				break;
			}
		}
			break;
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}
}

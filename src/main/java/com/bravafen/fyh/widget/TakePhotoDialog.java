/*
 * Shows a full-screen translucent dialog with three choices: pick an image from the gallery,
 * capture one with the camera, or cancel. The host is either a fragment or an activity, set by
 * whichever constructor was used. Each photo choice launches an activity for result through that
 * host, so the host's onActivityResult gets PICTURE_LOCAL_CODE or TAKE_PHOTO_CODE, and then the
 * dialog is dismissed. Every call to showDialog builds a new dialog and reassigns the title view
 * fields.
 */
package com.bravafen.fyh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Constants;
import com.bravafen.library.activity.BaseFragment;
import com.bravafen.library.utils.SDCardUtil;
import com.bravafen.library.utils.ToastUtil;

import java.io.File;

public class TakePhotoDialog {
	private TextView mTtitleTv;
	private Activity mContext;
	private LinearLayout mLayout;
	private BaseFragment mFragment;
	/**
	 * This constructor leaves mFragment null, so every host check below falls through to mContext.
	 */
	public TakePhotoDialog(Activity context) {
		mContext = context;
	}

	public TakePhotoDialog(BaseFragment fragment) {
		mFragment = fragment;
	}

	public void showDialog(boolean isShowTitle, String titleString) {
		// When a card is present and its reported free size is below 30, only a toast appears and
		// no dialog opens. When no card is available, the dialog still opens.
		if (SDCardUtil.isSDCardAvaiable() && SDCardUtil.getSDFreeSize() < 30) {
			ToastUtil.show(mFragment != null ? mFragment.getActivity() : mContext, "您的SDcard内存不足，请清理后重试！");
		} else {
			Dialog dialog = null;
			View view = null;
			// mFragment.getActivity() must return an activity here, so call this only while the
			// fragment is attached.
			if(mFragment!=null) {
				dialog = new Dialog(mFragment.getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.person_photo_dialog,
						null);
			} else {
				dialog = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar);
				view = mContext.getLayoutInflater().inflate(R.layout.person_photo_dialog,
						null);
				
			}
			mTtitleTv = (TextView) view.findViewById(R.id.title_tv);
			mLayout = (LinearLayout) view.findViewById(R.id.title_layout);
			if (isShowTitle) {
				mTtitleTv.setText(titleString);
				mLayout.setVisibility(View.VISIBLE);
			} else {
				mLayout.setVisibility(View.GONE);
			}
			// A final copy is needed so the anonymous listeners can dismiss this particular dialog
			// after their action.
			final Dialog finalDialog = dialog;
			view.findViewById(R.id.local_phone).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							if (mFragment != null) {
								// PICTURE_LOCAL_CODE marks a gallery pick; the caller's
								// onActivityResult must check for it.
								mFragment.startActivityForResult(intent, Constants.PICTURE_LOCAL_CODE);
							} else {
								mContext.startActivityForResult(intent, Constants.PICTURE_LOCAL_CODE);
							}
							finalDialog.dismiss();
						}
					});

			view.findViewById(R.id.take_phone).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera saves the full image to temp.jpg at the external storage
							// root. The same path is reused for every capture, so the result
							// handler must read that file rather than expect image data in the
							// returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"temp.jpg")));
							if (mFragment != null) {
								// TAKE_PHOTO_CODE marks a camera capture and must match the result
								// handler.
								mFragment.startActivityForResult(intent, Constants.TAKE_PHOTO_CODE);
							} else {
								mContext.startActivityForResult(intent, Constants.TAKE_PHOTO_CODE);
							}
							finalDialog.dismiss();
						}
					});

			view.findViewById(R.id.take_phone_cancel).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							finalDialog.dismiss();
						}
					});
			// The click listeners are attached before the view is set and shown, so the buttons
			// work from the first display.
			dialog.setContentView(view);
			dialog.show();

		}
	}
}

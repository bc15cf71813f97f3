/*
 * Lets a user fill in a two-parent application with two names and seven document photos, prefilled
 * from the server and submitted as one request. On start it shows a progress dialog and fetches
 * earlier data, which buildData copies into the fields and image views. Tapping a photo slot
 * records that slot in isPhotoType and opens an action sheet. The camera or gallery image then
 * passes through a crop activity, and uploadBiz posts the cropped file and stores the returned
 * hash in that slot's field. doConfirm checks that every name and photo value is present before
 * posting them all.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Transaction;
import com.bravafen.fyh.model.UploadBean;
import com.bravafen.fyh.tool.FileUtil;
import com.bravafen.fyh.tool.ImageUtils;
import com.bravafen.fyh.tool.ApiResponseHandler;
import com.bravafen.fyh.tool.RequestClient;
import com.bravafen.fyh.tool.StringUtils;
import com.bravafen.fyh.widget.ActionSheet;
import com.bravafen.library.utils.GsonUtil;
import com.bravafen.library.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TabTransacitonDsznzActivity extends BaseActivity implements
		ActionSheet.ActionSheetListener {
	/**
	 * Directory for cropped images, which getUploadTempFile creates on demand. File names are
	 * appended directly to it, so it must end with a slash.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/OSChina/Portrait/";
	/**
	 * Side length in pixels of the square crop output; startActionCrop passes it as both outputX
	 * and outputY.
	 */
	private static final int CROP = 200;
	/**
	 * Where the camera writes its full-size shot. It is set in startTakePhoto and kept across
	 * recreation so the crop can start from it.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * The crop output file. getUploadTempFile sets it together with protraitPath, and uploadBiz
	 * sends it.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	private String theLarge;
	private ImageView man_sfz_zm_iv;
	private ImageView man_sfz_fm_iv;
	private ImageView women_sfz_zm_iv;
	private ImageView women_sfz_fm_iv;
	private ImageView marry_iv;
	private ImageView only_child_iv;
	private ImageView family_iv;
	private EditText man_et;
	private EditText woman_et;
	/**
	 * Values that doConfirm submits. Each one starts as the server's stored value from buildData
	 * and is replaced by the upload hash when its slot is uploaded again. A null or empty value
	 * blocks submission.
	 */
	private String man_card1;
	private String man_card2;
	private String woman_card1;
	private String woman_card2;
	private String jiehunzheng;
	private String only_child;
	private String photo;
	/**
	 * 1男方身份证正面照 2 男方身份证反面照 5女方身份证正面照 6女方身份证反面照 9双方结婚证明 11独生子女出生证
	 * 12夫妻双方合影照
	 */
	private int isPhotoType;

	@Override
	protected int getContentViewResId() {
		return R.layout.tab_transaciton_dsznz_activity;
	}

	@Override
	protected void initView(View contentView) {
		String title = getIntent().getStringExtra("title");
		initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));

		man_et = (EditText) findViewById(R.id.man_et);
		woman_et = (EditText) findViewById(R.id.woman_et);

		man_sfz_zm_iv = (ImageView) findViewById(R.id.man_sfz_zm_iv);
		man_sfz_fm_iv = (ImageView) findViewById(R.id.man_sfz_fm_iv);
		women_sfz_zm_iv = (ImageView) findViewById(R.id.women_sfz_zm_iv);
		women_sfz_fm_iv = (ImageView) findViewById(R.id.women_sfz_fm_iv);
		marry_iv = (ImageView) findViewById(R.id.marry_iv);
		only_child_iv = (ImageView) findViewById(R.id.only_child_iv);
		family_iv = (ImageView) findViewById(R.id.family_iv);

		// Each photo view and the confirm button route to this activity's onClick, which tells
		// them apart by view id.
		man_sfz_zm_iv.setOnClickListener(this);
		man_sfz_fm_iv.setOnClickListener(this);
		women_sfz_zm_iv.setOnClickListener(this);
		women_sfz_fm_iv.setOnClickListener(this);
		marry_iv.setOnClickListener(this);
		only_child_iv.setOnClickListener(this);
		family_iv.setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		// Shown before the fetch. Both response callbacks dismiss it, so it stays up until the
		// server answers or the request fails.
		showProgressDialog();
		doRequest();
	}

	/**
	 * Fetches the stored application of type Begotten. The payload is nested: data holds a JSON
	 * string whose info member is the object parsed into Transaction.
	 */
	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("type", "Begotten");
		RequestClient.get("/get-reservation-file", params,
				new ApiResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A status of 200 in the response body means success, regardless of the
						// HTTP status. Otherwise the server's message is shown and no field
						// changes.
						if (response.optInt("status") == 200) {
							try {
								Transaction transaction = GsonUtil.parse(
										new JSONObject(response
												.optString("data"))
												.optString("info"),
										Transaction.class);
								buildData(transaction);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.show(TabTransacitonDsznzActivity.this,
									response.optString("message"));
						}
						dismissProgressDialog();
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						dismissProgressDialog();
					}

				});
	}

	/**
	 * Copies the stored names into the text fields and each photo value into both its field and
	 * its image view. The same string therefore serves as an image URI for display and as the
	 * value doConfirm submits. A null transaction leaves everything unchanged.
	 */
	private void buildData(Transaction transaction) {
		if (transaction != null) {
			man_et.setText(transaction.man_realname);
			man_card1 = transaction.man_card1;
			man_card2 = transaction.man_card2;
			ImageLoader.getInstance().displayImage(man_card1, man_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(man_card2, man_sfz_fm_iv);
			woman_et.setText(transaction.woman_realname);
			woman_card1 = transaction.woman_card1;
			woman_card2 = transaction.woman_card2;
			ImageLoader.getInstance().displayImage(woman_card1,
					women_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(woman_card2,
					women_sfz_fm_iv);
			jiehunzheng = transaction.jiehunzheng;
			ImageLoader.getInstance().displayImage(jiehunzheng, marry_iv);
			only_child = transaction.only_child;
			ImageLoader.getInstance().displayImage(only_child, only_child_iv);
			photo = transaction.photo;
			ImageLoader.getInstance().displayImage(photo, family_iv);
		}
	}

	/**
	 * Confirm submits the form; each photo view opens the shared photo sheet and records its slot
	 * code. That code is read later, when the upload response arrives, so setting it after showing
	 * the sheet is enough.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_btn:
			doConfirm();
			break;
		case R.id.man_sfz_zm_iv:
			showPhotoActionSheet();
			isPhotoType = 1;
			break;
		case R.id.man_sfz_fm_iv:
			showPhotoActionSheet();
			isPhotoType = 2;
			break;
		case R.id.women_sfz_zm_iv:
			showPhotoActionSheet();
			isPhotoType = 5;
			break;
		case R.id.women_sfz_fm_iv:
			showPhotoActionSheet();
			isPhotoType = 6;
			break;
		case R.id.marry_iv:
			showPhotoActionSheet();
			isPhotoType = 9;
			break;
		case R.id.only_child_iv:
			showPhotoActionSheet();
			isPhotoType = 11;
			break;
		case R.id.family_iv:
			showPhotoActionSheet();
			isPhotoType = 12;
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first missing item is shown. For example, an empty
	 * man's name hides every missing photo. Fields start as null until they are prefilled or
	 * uploaded, and TextUtils.isEmpty treats null as empty.
	 */
	private void doConfirm() {
		String man = man_et.getText().toString();
		String woman = woman_et.getText().toString();
		if (TextUtils.isEmpty(man)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请输入男方姓名");
		} else if (TextUtils.isEmpty(man_card1)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请选择男方身份证正面照");
		} else if (TextUtils.isEmpty(man_card2)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请选择男方身份证反面照");
		} else if (TextUtils.isEmpty(woman)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请输入女方姓名");
		} else if (TextUtils.isEmpty(woman_card1)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请选择女方身份证正面照");
		} else if (TextUtils.isEmpty(woman_card2)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请选择女方身份证反面照");
		} else if (TextUtils.isEmpty(jiehunzheng)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请输入双方结婚证");
		} else if (TextUtils.isEmpty(only_child)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请选择独生子女出生证");
		} else if (TextUtils.isEmpty(photo)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this, "请选择夫妻双方合影照");
		} else {
			RequestParams params = new RequestParams();
			params.put("man_realname", man);
			params.put("man_card1", man_card1);
			params.put("man_card2", man_card2);
			params.put("woman_realname", woman);
			params.put("woman_card1", woman_card1);
			params.put("woman_card2", woman_card2);
			params.put("jiehunzheng", jiehunzheng);
			params.put("only_child", only_child);
			params.put("photo", photo);
			RequestClient.post("/apply/begotten", params,
					new ApiResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// On status 200 the caller gets RESULT_OK and the screen closes. The
							// server's message is toasted in every case, including success.
							if (response.optInt("status") == 200) {
								setResult(RESULT_OK);
								finish();
							}
							ToastUtil.show(TabTransacitonDsznzActivity.this,
									response.optString("message"));
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

					});
		}
	}

	/**
	 * Sends the crop that the crop activity wrote, using the path and file set by
	 * getUploadTempFile. The 200 by 200 thumbnail only confirms that the file decodes; the file
	 * itself is uploaded, not the thumbnail.
	 */
	private void uploadBiz() {
		// Cleared first, so a thumbnail from an earlier upload can't send a missing file.
		protraitBitmap = null;
		if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200,
					200);
		} else
			ToastUtil.show(TabTransacitonDsznzActivity.this, "图像不存在，上传失败");
		if (protraitBitmap != null) {
			RequestParams params = new RequestParams();
			try {
				params.put("file", protraitFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			showProgressDialog();
			RequestClient.post("/upload", params,
					new ApiResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The data array is parsed as UploadBean items and only the first one
							// is used. Its hash goes into the field for the current slot and its
							// url is shown in that slot's view. A slot code outside the seven
							// cases changes nothing.
							if (response.optInt("status") == 200) {
								List<UploadBean> uploadList = parseList(
										response.optString("data"),
										new TypeToken<List<UploadBean>>() {
										}.getType());
								switch (isPhotoType) {
								case 1:
									man_card1 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(
											uploadList.get(0).url,
											man_sfz_zm_iv);
									break;
								case 2:
									man_card2 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(
											uploadList.get(0).url,
											man_sfz_fm_iv);
									break;
								case 5:
									woman_card1 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(
											uploadList.get(0).url,
											women_sfz_zm_iv);
									break;
								case 6:
									woman_card2 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(
											uploadList.get(0).url,
											women_sfz_fm_iv);
									break;
								case 9:
									jiehunzheng = uploadList.get(0).hash;
									ImageLoader.getInstance()
											.displayImage(
													uploadList.get(0).url,
													marry_iv);
									break;
								case 11:
									only_child = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(
											uploadList.get(0).url,
											only_child_iv);
									break;
								case 12:
									photo = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(
											uploadList.get(0).url, family_iv);
									break;
								}
							} else {
								ToastUtil.show(
										TabTransacitonDsznzActivity.this,
										response.optString("message"));
							}
							dismissProgressDialog();
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							ToastUtil.show(TabTransacitonDsznzActivity.this,
									responseString);
							dismissProgressDialog();
						}

					});
		}
	}

	/**
	 * 选择图片
	 */
	private void startImagePick() {
		// Below KitKat the generic get-content chooser is used; otherwise the user picks from
		// external media images. Both return with request code 2, which onActivityResult sends to
		// the crop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "选择图片"), 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "选择图片"), 2);
		}
	}

	/***
	 * 拍照
	 */
	private void startTakePhoto() {
		String savePath = "";
		// The camera writes straight to external storage. Without a mounted card, savePath stays
		// empty and the method returns after a toast without launching anything.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/oschina/Camera/";
			File saveDir = new File(savePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
		}

		if (StringUtils.isEmpty(savePath)) {
			ToastUtil.show(TabTransacitonDsznzActivity.this,
					"无法保存照片，请检查SD卡是否挂载");
			return;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		// Kept in origUri because onActivityResult crops from it after request code 1, rather than
		// reading the returned intent.
		Uri uri = Uri.fromFile(out);
		origUri = uri;

		theLarge = savePath + fileName;// 该照片的绝对路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Besides returning the crop target, this sets protraitPath, protraitFile and cropUri,
		// which uploadBiz reads once the crop finishes. When storage is not mounted it returns
		// null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.show(TabTransacitonDsznzActivity.this,
					"无法保存上传的头像，请检查SD卡是否挂载");
			protraitPath = null; // no earlier crop may be sent as this one
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The source is tried as a non-standard Uri first and resolved as a media Uri only if that
		// yields nothing. The path is used only for its extension from FileUtil.getFileFormat, and
		// an empty extension falls back to jpg.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		// Output goes to the file chosen by getUploadTempFile, and the 1:1 aspect with CROP-sized
		// output requests a 200 by 200 image. The result returns with request code 0, which
		// triggers the upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// data是已经选择的图片Uri
		intent.putExtra("output", this.getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen: keep where its shot goes and the slot it fills.
		outState.putParcelable("origUri", origUri);
		outState.putInt("isPhotoType", isPhotoType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Counterpart of the save above. Without it, origUri would be null when the camera result
		// arrives after recreation.
		origUri = savedInstanceState.getParcelable("origUri");
		isPhotoType = savedInstanceState.getInt("isPhotoType");
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// Results other than RESULT_OK are ignored, so a slot keeps its previous value. Request
		// codes 1 (camera) and 2 (gallery) lead into a crop, and 0 (crop finished) leads into the
		// upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 裁剪照片
				uploadBiz();
				break;
			case 1:// 拍照后，裁剪照片
				startActionCrop(origUri);
				break;
			case 2:// 选择相册中照片后，裁剪照片
				startActionCrop(imageReturnIntent.getData());
				break;
			}
		}
	}

	private void showPhotoActionSheet() {
		// The theme is set before the builder runs, so the sheet is created under this style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从相册选择")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * The index follows the order passed to setOtherButtonTitles: 0 is the camera title and 1 is
	 * the gallery title.
	 */
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			startTakePhoto();
			break;
		case 1:
			startImagePick();
			break;
		}
	}
}

/*
 * Fills in and submits a two-person application screen: on open it GETs "/get-reservation-file"
 * with type "AChild" and pre-fills two names, two addresses and ten document images, then on
 * confirm POSTs every value to "/apply/achild". Each image slot is replaced by one chain of
 * activity results: tap a slot, choose camera (request 1) or gallery (request 2), crop the result
 * (request 0), then upload it to "/upload". The slot being filled is carried across that chain
 * only by isPhotoType, and the cropped file only by protraitPath and protraitFile. Each upload
 * stores the server's hash in the slot's String field, which doConfirm later checks and sends.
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

public class TabTransacitonYhdjActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
	/**
	 * Edge length in pixels of the square crop output, used for both outputX and outputY.
	 */
	private static final int CROP = 200;
	/**
	 * Directory for cropped files; getUploadTempFile creates it on demand before each crop.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/OSChina/Portrait/";
	/**
	 * Thumbnail decoded in uploadBiz; a non-null value is the only thing that lets the upload
	 * start.
	 */
	private Bitmap protraitBitmap;
	/**
	 * Absolute path of the current crop target, set by getUploadTempFile and read by uploadBiz.
	 */
	private String protraitPath;
	/** 头像文件 */
	private File protraitFile;
	/**
	 * File Uri the camera writes to, kept so the camera result (request 1) can be cropped.
	 */
	private Uri origUri;
	/**
	 * Uri of the crop output file, also returned to startActionCrop as the crop's "output" extra.
	 */
	private Uri cropUri;
	/** 拍照所存图片的绝对路径 */
	private String theLarge;
	private EditText man_et;
	private EditText man_addr_et;
	private EditText woman_et;
	private EditText women_addr_et;
	private ImageView man_sfz_zm_iv;// 男方身份证正面照
	private ImageView man_sfz_fm_iv;// 男方身份证反面照
	private ImageView man_hk_zm_iv;// 户口薄正面照
	private ImageView man_hk_fm_iv;// 本人户口单页
	private ImageView women_sfz_zm_iv;
	private ImageView women_sfz_fm_iv;
	private ImageView women_hk_zm_iv;
	private ImageView women_hk_fm_iv;
	private ImageView marry_iv;
	private ImageView jzz_iv;

	/**
	 * The ten document fields below are what doConfirm validates and posts: values loaded from the
	 * server, or the hash returned by "/upload" after a new image.
	 */
	private String man_card1;
	private String man_card2;
	private String man_hkb1;
	private String man_hkb2;
	private String woman_card1;
	private String woman_card2;
	private String woman_hkb1;
	private String woman_hkb2;
	private String jiehunzheng;
	private String juzhuzheng;

	/**
	 * Slot code 1 to 10 set in onClick and read when the upload response arrives: 1 to 4 are the
	 * man's slots, 5 to 8 the woman's in the same order, 9 is marry_iv and 10 is jzz_iv.
	 */
	private int isPhotoType;

	@Override
	protected int getContentViewResId() {
		return R.layout.tab_transaciton_yhdj_activity;
	}

	@Override
	protected void initView(View contentView) {
		// The screen title comes from the launching intent's "title" extra.
		String title = getIntent().getStringExtra("title");
		initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));
		man_et = (EditText) findViewById(R.id.man_et);
		man_addr_et = (EditText) findViewById(R.id.man_addr_et);
		woman_et = (EditText) findViewById(R.id.woman_et);
		women_addr_et = (EditText) findViewById(R.id.women_addr_et);
		man_sfz_zm_iv = (ImageView) findViewById(R.id.man_sfz_zm_iv);
		man_sfz_fm_iv = (ImageView) findViewById(R.id.man_sfz_fm_iv);
		man_hk_zm_iv = (ImageView) findViewById(R.id.man_hk_zm_iv);
		man_hk_fm_iv = (ImageView) findViewById(R.id.man_hk_fm_iv);
		women_sfz_zm_iv = (ImageView) findViewById(R.id.women_sfz_zm_iv);
		women_sfz_fm_iv = (ImageView) findViewById(R.id.women_sfz_fm_iv);
		women_hk_zm_iv = (ImageView) findViewById(R.id.women_hk_zm_iv);
		women_hk_fm_iv = (ImageView) findViewById(R.id.women_hk_fm_iv);
		marry_iv = (ImageView) findViewById(R.id.marry_iv);
		jzz_iv = (ImageView) findViewById(R.id.jzz_iv);

		man_sfz_zm_iv.setOnClickListener(this);
		man_sfz_fm_iv.setOnClickListener(this);
		man_hk_zm_iv.setOnClickListener(this);
		man_hk_fm_iv.setOnClickListener(this);
		women_sfz_zm_iv.setOnClickListener(this);
		women_sfz_fm_iv.setOnClickListener(this);
		women_hk_zm_iv.setOnClickListener(this);
		women_hk_fm_iv.setOnClickListener(this);
		marry_iv.setOnClickListener(this);
		jzz_iv.setOnClickListener(this);

		findViewById(R.id.confirm_btn).setOnClickListener(this);
		// The dialog stays up until doRequest's success or failure callback dismisses it.
		showProgressDialog();
		doRequest();
	}

	/**
	 * Loads saved data; the body's status must be 200, its "data" is a JSON string parsed a second
	 * time, and its "info" member is mapped to Transaction by Gson.
	 */
	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("type", "AChild");
		RequestClient.get("/get-reservation-file", params, new ApiResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optInt("status") == 200) {
					try {
						JSONObject json = new JSONObject(response.optString("data"));
						Transaction model = GsonUtil.parse(json.optString("info"), Transaction.class);
						buildData(model);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ToastUtil.show(TabTransacitonYhdjActivity.this, response.optString("message"));
				}
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Does nothing on a null model; otherwise each stored value goes both into its field, so
	 * unchanged images are resubmitted, and into ImageLoader as the address to display.
	 */
	private void buildData(Transaction model) {
		if (model != null) {
			man_et.setText(model.man_realname);
			man_addr_et.setText(model.man_address);
			man_card1 = model.man_card1;
			man_card2 = model.man_card2;
			man_hkb1 = model.man_hkb1;
			man_hkb2 = model.man_hkb2;
			ImageLoader.getInstance().displayImage(man_card1, man_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(man_card2, man_sfz_fm_iv);
			ImageLoader.getInstance().displayImage(man_hkb1, man_hk_zm_iv);
			ImageLoader.getInstance().displayImage(man_hkb2, man_hk_fm_iv);
			
			woman_et.setText(model.woman_realname);
			women_addr_et.setText(model.woman_address);
			woman_card1 = model.woman_card1;
			woman_card2 = model.woman_card2;
			woman_hkb1 = model.woman_hkb1;
			woman_hkb2 = model.woman_hkb2;
			ImageLoader.getInstance().displayImage(woman_card1, women_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(woman_card2, women_sfz_fm_iv);
			ImageLoader.getInstance().displayImage(woman_hkb1, women_hk_zm_iv);
			ImageLoader.getInstance().displayImage(woman_hkb2, women_hk_fm_iv);
			
			jiehunzheng = model.jiehunzheng;
			ImageLoader.getInstance().displayImage(jiehunzheng, marry_iv);
			juzhuzheng = model.juzhuzheng;
			ImageLoader.getInstance().displayImage(juzhuzheng, jzz_iv);
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; the switch below only acts on this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_btn:
			doConfirm();
			break;
		case R.id.man_sfz_zm_iv:
			// The sheet only opens here; isPhotoType is read much later, in the upload callback,
			// so setting it after this call is still in time.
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
		case R.id.jzz_iv:
			showPhotoActionSheet();
			isPhotoType = 10;
			break;
		case R.id.man_hk_zm_iv:
			showPhotoActionSheet();
			isPhotoType = 3;
			break;
		case R.id.man_hk_fm_iv:
			showPhotoActionSheet();
			isPhotoType = 4;
			break;
		case R.id.women_hk_zm_iv:
			showPhotoActionSheet();
			isPhotoType = 7;
			break;
		case R.id.women_hk_fm_iv:
			showPhotoActionSheet();
			isPhotoType = 8;
			break;
		}
	}

	/**
	 * Checks run in form order and only the first empty value is reported; e.g. with a name filled
	 * but no front ID image the toast asks for that image and nothing is sent.
	 */
	private void doConfirm() {
		String man =man_et.getText().toString();
		String man_addr=man_addr_et.getText().toString();
		String woman =woman_et.getText().toString();
		String woman_addr=women_addr_et.getText().toString();

		if (TextUtils.isEmpty(man)) {
			ToastUtil.show(this, "请输入男方姓名");
		} else if (TextUtils.isEmpty(man_card1)) {
			ToastUtil.show(this, "请选择男方身份证正面照");
		} else if (TextUtils.isEmpty(man_card2)) {
			ToastUtil.show(this, "请选择男方身份证反面照");
		} else if (TextUtils.isEmpty(man_addr)) {
			ToastUtil.show(this, "请输入男方居住地");
		} else if (TextUtils.isEmpty(man_hkb1)) {
			ToastUtil.show(this, "请选择男方户口本正面照");
		} else if (TextUtils.isEmpty(man_hkb2)) {
			ToastUtil.show(this, "请选择男方本人单页照");
		} else if (TextUtils.isEmpty(woman)) {
			ToastUtil.show(this, "请输入女方姓名");
		} else if (TextUtils.isEmpty(woman_card1)) {
			ToastUtil.show(this, "请选择女方身份证正面照");
		} else if (TextUtils.isEmpty(woman_card2)) {
			ToastUtil.show(this, "请选择女方身份证反面照");
		} else if (TextUtils.isEmpty(woman_addr)) {
			ToastUtil.show(this, "请输入女方居住地");
		} else if (TextUtils.isEmpty(woman_hkb1)) {
			ToastUtil.show(this, "请选择女方户口本正面照");
		} else if (TextUtils.isEmpty(woman_hkb2)) {
			ToastUtil.show(this, "请选择女方本人单页照");
		} else if (TextUtils.isEmpty(jiehunzheng)) {
			ToastUtil.show(this, "请选择双方结婚证件照");
		} else if (TextUtils.isEmpty(juzhuzheng)) {
			ToastUtil.show(this, "请选择流动人口婚育证明或居住证");
		} else {
			// Every value is known non-empty here, so the POST carries all fourteen parameters.
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("man_realname", man);
			params.put("man_card1", man_card1);
			params.put("man_card2", man_card2);
			params.put("man_address", man_addr);
			params.put("man_hkb1", man_hkb1);
			params.put("man_hkb2", man_hkb2);
			params.put("woman_realname", woman);
			params.put("woman_card1", woman_card1);
			params.put("woman_card2", woman_card2);
			params.put("woman_address", woman_addr);
			params.put("woman_hkb1", woman_hkb1);
			params.put("woman_hkb2", woman_hkb2);
			params.put("jiehunzheng", jiehunzheng);
			params.put("juzhuzheng", juzhuzheng);
			RequestClient.post("/apply/achild", params, new ApiResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response.optInt("status") == 200) {
						// With status 200 the screen returns RESULT_OK and closes; the server
						// message is still toasted below whatever the status.
						setResult(RESULT_OK);
						finish();

					}
					ToastUtil.show(TabTransacitonYhdjActivity.this, response.optString("message"));
					dismissProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					dismissProgressDialog();
				}
			});
		}
	}

	/**
	 * 上传新照片
	 */
	private void uploadBiz() {
		// Cleared first, so a thumbnail from an earlier upload can't send a missing file.
		protraitBitmap = null;
		// When protraitPath is empty the check short-circuits before protraitFile is read,
		// covering the case where getUploadTempFile returned null.
		if (StringUtils.isEmpty(protraitPath) || !protraitFile.exists()) {
			ToastUtil.show(this, "图像不存在，上传失败");
		} else {
			// load image start
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
		}
		// Only the decoded thumbnail decides whether to upload; the full cropped file, not the
		// thumbnail, is what is sent.
		if (protraitBitmap != null) {
			RequestParams params = new RequestParams();
			try {
				params.put("file", protraitFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			showProgressDialog();
			RequestClient.post("/upload", params, new ApiResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response.optInt("status") == 200) {
						// The response data is a JSON list; only its first entry is used, its hash
						// for the field and its url for the preview.
						List<UploadBean> uploadList = parseList(response.optString("data"), new TypeToken<List<UploadBean>>() {
						}.getType());
						// The code saved at tap time picks which field and view receive the new
						// image; any other value changes nothing.
						switch (isPhotoType) {
						case 1:
							man_card1 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, man_sfz_zm_iv);
							break;
						case 2:
							man_card2 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, man_sfz_fm_iv);
							break;
						case 3:
							man_hkb1 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, man_hk_zm_iv);
							break;
						case 4:
							man_hkb2 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, man_hk_fm_iv);
							break;
						case 5:
							woman_card1 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, women_sfz_zm_iv);
							break;
						case 6:
							woman_card2 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, women_sfz_fm_iv);
							break;
						case 7:
							woman_hkb1 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, women_hk_zm_iv);
							break;
						case 8:
							woman_hkb2 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, women_hk_fm_iv);
							break;
						case 9:
							jiehunzheng = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, marry_iv);
							break;
						case 10:
							juzhuzheng = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, jzz_iv);
							break;
						}
					} else {
						ToastUtil.show(TabTransacitonYhdjActivity.this, response.optString("message"));
					}
					dismissProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// The raw response text is shown to the user as the error.
					ToastUtil.show(TabTransacitonYhdjActivity.this, responseString);
					dismissProgressDialog();
				}
			});
		}
	}

	/**
	 * 从相册选取图片
	 */
	private void startImagePick() {
		// Both branches use request code 2, so onActivityResult handles them alike: the returned
		// data Uri goes to the crop step.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		// Asks an external crop activity for a 1:1 crop scaled to CROP by CROP, written to the
		// file chosen by getUploadTempFile; its result returns as request 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// This call also sets protraitPath and protraitFile, which uploadBiz reads once the crop
		// returns.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Chooses the crop output file from a second-resolution timestamp and the source's extension;
	 * e.g. a source ending ".png" gives "osc_crop_" plus 14 digits plus ".png", and a source with
	 * no readable extension falls back to ".jpg".
	 */
	private Uri getUploadTempFile(Uri uri) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.show(this, "无法保存上传的头像，请检查SD卡是否挂载");
			protraitPath = null; // no earlier crop may be sent as this one
			return null;
		}
		// 裁剪后保存到文件中
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		// Non-standard Uris are resolved first; only if that gives no path is the standard lookup
		// below tried.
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
		// Without this the camera result (request 1) would have no file to crop after the activity
		// is recreated.
		origUri = savedInstanceState.getParcelable("origUri");
		isPhotoType = savedInstanceState.getInt("isPhotoType");
	}

	/**
	 * 处理拍照、选图和裁剪的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {
			// Codes match the chain's steps: 1 camera, 2 gallery, both leading to the crop, which
			// returns as 0 and starts the upload; a cancelled step ends the chain with nothing
			// changed.
			switch (requestCode) {
			case 0:
				uploadBiz();
				break;
			case 1:
				// The camera was given an explicit output file, so its photo is read from origUri
				// rather than from the returned intent.
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case 2:
				startActionCrop(imageReturnIntent.getData());// 选图后裁剪
				break;
			}
		}
	}

	/**
	 * The theme is applied before the sheet is built; the sheet reports the chosen button to
	 * onOtherButtonClick.
	 */
	private void showPhotoActionSheet() {
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从相册选择")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first other button ("拍照"), 1 the second; the cancel button does not reach
		// this method.
		switch (index) {
		case 0:
			startTakePhoto();// 开始拍照
			break;
		case 1:
			startImagePick();// 开始选取文件
			break;
		}

	}

	private void startTakePhoto() {
		// Stays empty when storage is not mounted, which is what triggers the toast below.
		String savePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/oschina/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtils.isEmpty(savePath)) {
			ToastUtil.show(this, "无法保存照片，请检查SD卡是否挂载");
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			// Kept in a field because the camera result is handled in a later callback, where this
			// Uri is cropped.
			origUri = uri;

			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 sends the result to the camera branch of onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

}

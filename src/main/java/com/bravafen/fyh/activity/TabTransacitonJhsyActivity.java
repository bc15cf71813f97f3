/*
 * Lets the user fill in a form for two people: a name for each, front and back images for each,
 * and one shared document image, then submits it to the server. On start it fetches any earlier
 * submission of type FamilyPlanning and prefills the form. Tapping an image slot opens a
 * camera/gallery choice and records which slot is active in isPhotoType. The picked or shot image
 * goes through a system crop into a temp file, then uploadBiz sends that file and stores the
 * returned hash in the matching field. doConfirm posts the names and the five stored values, and
 * only once every one is non-empty.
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

public class TabTransacitonJhsyActivity extends BaseActivity implements ActionSheet.ActionSheetListener{

	private EditText man_et, woman_et;
	private ImageView man_sfz_zm_iv, man_sfz_fm_iv, women_sfz_zm_iv, women_sfz_fm_iv, marry_iv;
	/**
	 * Which image slot the next upload fills: 1 and 2 are the man's two images, 3 and 4 the
	 * woman's, 5 the shared one; any other value makes a finished upload change nothing.
	 */
	private int isPhotoType;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OSChina/Portrait/";
	/**
	 * Crop output edge in pixels; with aspect 1:1 the crop app is asked for a 200x200 image.
	 */
	private static final int CROP = 200;
	/**
	 * origUri is where the camera writes its shot (request 1); cropUri is where the crop app
	 * writes its result.
	 */
	private Uri origUri, cropUri;
	/**
	 * protraitFile and protraitPath are set together in getUploadTempFile and read by uploadBiz
	 * once the crop returns.
	 */
	private File protraitFile;
	private String protraitPath;
	private Bitmap protraitBitmap;
	private String theLarge;

	/**
	 * Values sent on confirm; they come either prefilled from the server or, after an upload, from
	 * the returned hash, and doConfirm rejects an empty one.
	 */
	private String man_card1, man_card2, woman_card1, woman_card2, jiehunzheng;

	@Override
	protected int getContentViewResId() {
		return R.layout.tab_transaciton_jhsy_activity;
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
		man_sfz_zm_iv.setOnClickListener(this);
		man_sfz_fm_iv.setOnClickListener(this);
		women_sfz_zm_iv.setOnClickListener(this);
		women_sfz_fm_iv.setOnClickListener(this);
		marry_iv.setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		// The dialog opened here is closed in both doRequest callbacks.
		showProgressDialog();
		doRequest();
	}

	private void doRequest() {
		RequestParams params = new RequestParams();
		params.put("type", "FamilyPlanning");
		// The result status is read from the body field "status", not from the HTTP code; 200
		// there means the form can be prefilled.
		RequestClient.get("/get-reservation-file", params, new ApiResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optInt("status") == 200) {
					try {
						// The "data" value arrives as a string, so it is parsed as JSON a second
						// time before "info" is mapped by Gson onto Transaction.
						JSONObject data = new JSONObject(response.optString("data"));
						Transaction transaction = GsonUtil.parse(data.optString("info"), Transaction.class);
						buildData(transaction);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(TabTransacitonJhsyActivity.this, response.optString("message"));
				}
				// Reached after a JSONException too, because the catch sits inside the if, so the
				// dialog always closes on success.
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dismissProgressDialog();
			}
		});
	}

	private void buildData(Transaction transaction) {
		// A missing "info" gives null, and the form then stays empty.
		if (transaction != null) {
			man_et.setText(transaction.man_realname);
			man_card1 = transaction.man_card1;
			man_card2 = transaction.man_card2;
			// These prefilled strings serve both as image addresses for display and as the values
			// sent back unchanged on confirm.
			ImageLoader.getInstance().displayImage(man_card1, man_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(man_card2, man_sfz_fm_iv);
			woman_et.setText(transaction.woman_realname);
			woman_card1 = transaction.woman_card1;
			woman_card2 = transaction.woman_card2;
			ImageLoader.getInstance().displayImage(woman_card1, women_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(woman_card2, women_sfz_fm_iv);
			jiehunzheng = transaction.jiehunzheng;
			ImageLoader.getInstance().displayImage(jiehunzheng, marry_iv);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_btn:
			doConfirm();
			break;
		case R.id.man_sfz_zm_iv:
			showPhotoActionSheet();
			// The slot is set after the sheet is shown but before any result can come back, since
			// picking and cropping finish later through onActivityResult.
			isPhotoType = 1;
			break;
		case R.id.man_sfz_fm_iv:
			showPhotoActionSheet();
			isPhotoType = 2;
			break;
		case R.id.women_sfz_zm_iv:
			showPhotoActionSheet();
			isPhotoType = 3;
			break;
		case R.id.women_sfz_fm_iv:
			showPhotoActionSheet();
			isPhotoType = 4;
			break;
		case R.id.marry_iv:
			showPhotoActionSheet();
			isPhotoType = 5;
			break;
		default:
			break;
		}
	}

	private void doConfirm() {
		String man = man_et.getText().toString();
		String woman = woman_et.getText().toString();
		// Fields are checked in form order and only the first missing one is reported, so a user
		// who has skipped several fields sees one message at a time.
		if (TextUtils.isEmpty(man)) {
			ToastUtil.show(this, "请输入男方姓名");
		} else if (TextUtils.isEmpty(man_card1)) {
			ToastUtil.show(this, "请选择男方身份证正面照");
		} else if (TextUtils.isEmpty(man_card2)) {
			ToastUtil.show(this, "请选择男方身份证反面照");
		} else if (TextUtils.isEmpty(woman)) {
			ToastUtil.show(this, "请输入女方姓名");
		} else if (TextUtils.isEmpty(woman_card1)) {
			ToastUtil.show(this, "请选择女方身份证正面照");
		} else if (TextUtils.isEmpty(woman_card2)) {
			ToastUtil.show(this, "请选择女方身份证反面照");
		} else if (TextUtils.isEmpty(jiehunzheng)) {
			ToastUtil.show(this, "请选择双方结婚证件照");
		} else {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("man_realname", man);
			params.put("man_card1", man_card1);
			params.put("man_card2", man_card2);
			params.put("woman_realname", woman);
			params.put("woman_card1", woman_card1);
			params.put("woman_card2", woman_card2);
			params.put("jiehunzheng", jiehunzheng);
			RequestClient.post("/apply/familyplanning", params, new ApiResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response.optInt("status") == 200) {
						// RESULT_OK tells the caller the application went through; the server
						// message below is shown on success and on a rejected status alike.
						setResult(RESULT_OK);
						finish();
					}
					ToastUtil.show(TabTransacitonJhsyActivity.this, response.optString("message"));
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

	private void showPhotoActionSheet(){
		// The theme is set before building the sheet so that it picks up this style.
		setTheme(R.style.ActionSheetStyleIOS7);

		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从相册选择")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first "other" button (camera), index 1 the second (gallery); the cancel
		// button does not reach this method.
		switch (index) {
		// 拍照
		case 0:
			startTakePhoto();
			break;
		// 从相册中选取
		case 1:
			startImagePick();
			break;
		}
	}


	/**
	 * Runs when the crop returns (request 0). It loads a 200x200 thumbnail only to confirm the
	 * cropped file can be decoded, then uploads the file itself.
	 */
	private void uploadBiz() {
		// Cleared first, so a thumbnail from an earlier upload can't send a missing file.
		protraitBitmap = null;
		// isEmpty is checked first so protraitFile is only read once a path has been set.
		if (StringUtils.isEmpty(protraitPath) || !protraitFile.exists()) {
			ToastUtil.show(this, "图像不存在，上传失败");
		} else {
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
		}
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
						// Only the first entry of the returned list is used: its hash is kept for
						// submission and its url is shown in the slot.
						List<UploadBean> uploadList = parseList(response.optString("data"), new TypeToken<List<UploadBean>>(){}.getType());
						// For example, after tapping the woman's second image, isPhotoType is 4,
						// so the hash goes to woman_card2 and the url to women_sfz_fm_iv.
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
							woman_card1 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, women_sfz_zm_iv);
							break;
						case 4:
							woman_card2 = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, women_sfz_fm_iv);
							break;
						case 5:
							jiehunzheng = uploadList.get(0).hash;
							ImageLoader.getInstance().displayImage(uploadList.get(0).url, marry_iv);
							break;
						}
					} else {
						ToastUtil.show(TabTransacitonJhsyActivity.this, response.optString("message"));
					}
					dismissProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastUtil.show(TabTransacitonJhsyActivity.this, responseString);
					dismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * 选择图片裁剪
	 */
	private void startImagePick() {
		// Below KitKat a generic content chooser is used; from KitKat on the pick targets the
		// external image store directly. Both report back as request 2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
		}
	}

	/**
	 * 相机拍照
	 */
	private void startTakePhoto() {
		Intent intent;
		String state = Environment.getExternalStorageState();
		// Stays empty when external storage is not mounted, and that empty value is what triggers
		// the message below.
		String theImgDir = "";
		File dir;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			theImgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "oschina" + "/Camera/";
			dir = new File(theImgDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		if (StringUtils.isEmpty(theImgDir)) {
			ToastUtil.show(this, "无法保存照片，请检查SD卡是否挂载");
		} else {
			// The name has a second-level timestamp, so two shots taken in the same second share a
			// name and the later one overwrites the earlier.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String imgName = "osc_" + timeStamp + ".jpg";
			File fileCamera = new File(theImgDir, imgName);
			Uri uri = Uri.fromFile(fileCamera);
			// Kept in a field because the camera returns no data for EXTRA_OUTPUT shots;
			// onActivityResult crops from this uri instead.
			origUri = uri;
			theLarge = theImgDir + imgName;
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 生成裁剪结果的临时文件，返回其Uri
	 * 
	 * @param uri
	 *            原始图片的Uri地址
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Returning null leaves the crop intent with no output extra.
		String state = Environment.getExternalStorageState();
		File savedir;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			savedir = new File(FILE_SAVEPATH);
		} else {
			ToastUtil.show(this, "无法保存上传的头像，请检查SD卡是否挂载");
			protraitPath = null; // no earlier crop may be sent as this one
			return null;
		}
		// 如果目标目录不存在，则创建
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// Custom-scheme uris are tried first; if that gives no path, the uri is resolved as a
		// standard content uri.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		// The extension of the source is kept, and jpg is used when it has none; a png source
		// yields "osc_crop_" plus the timestamp plus ".png".
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;

		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// The crop output path is fixed here before the crop runs, so uploadBiz reads the file the
		// crop app wrote.
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return cropUri;
	}

	/**
	 * 裁剪图片
	 * 
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		// The crop result comes back as request 0, which leads to uploadBiz.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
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
		// Restored so that a result arriving after the activity was recreated crops the camera's
		// file and updates the right slot.
		origUri = savedInstanceState.getParcelable("origUri");
		isPhotoType = savedInstanceState.getInt("isPhotoType");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// Cancelled or failed results are ignored, which leaves the slot's earlier value in place.
		// Request codes chain as camera (1) or gallery (2), then crop (0), then upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 上传图片
				uploadBiz();
				break;
			case 1:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case 2:
				// A gallery result carries the chosen image's uri in the returned intent, unlike
				// the camera case.
				startActionCrop(imageReturnIntent.getData());// 选图后裁剪
				break;
			}
		}
	}

}

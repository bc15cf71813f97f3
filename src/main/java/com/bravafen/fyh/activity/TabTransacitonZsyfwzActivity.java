/*
 * Loads the saved record from /get-reservation-file (type AgainGiveBirth) and fills a two-party
 * form: a name, an address and a yes/no label for each party, four document photos per party, one
 * shared photo, and boy and girl counts. It then validates the form and posts it to
 * /apply/againgivebirth. Tapping a photo slot opens a sheet that starts the camera (request 1) or
 * the gallery (request 2). Both results go to a 1:1 crop (request 0), and uploadBiz then posts the
 * cropped file to /upload. The upload's hash goes into the slot chosen by isPhotoType, and the
 * returned url is displayed there. origUri, protraitPath and protraitFile carry the file from one
 * step to the next.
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
import android.widget.TextView;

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

/**
 * The activity itself listens to the yes/no sheet; the photo sheet uses the separate
 * PhotoActionSheet listener.
 */
public class TabTransacitonZsyfwzActivity extends BaseActivity implements ActionSheet.ActionSheetListener{ 
	private EditText man_et, man_addr_et, women_et, women_addr_et, boy_count_et, girl_count_et;
	private TextView man_servant_tv, women_servant_tv;
	/**
	 * The nine photo slots; each has a matching String field below that holds the value doConfirm
	 * sends for it.
	 */
	private ImageView man_sfz_zm_iv, man_sfz_fm_iv, man_hk_zm_iv, man_hk_fm_iv, women_sfz_zm_iv, women_sfz_fm_iv, women_hk_zm_iv, women_hk_fm_iv, marry_iv;
	
	
	private int showType;// 0为男方，1为女方
	/**
	 * Slot code read by uploadBiz: 1 man_sfz_zm_iv, 2 man_sfz_fm_iv, 3 man_hk_zm_iv, 4
	 * man_hk_fm_iv, 5–8 the same four women_ views, 9 marry_iv.
	 */
	private int isPhotoType;
	
	/**
	 * Values per photo slot. They are filled from the loaded record by buildData or from an
	 * upload's hash. doConfirm refuses to submit while any of them is empty.
	 */
	private String man_card1, man_card2, man_hkb1, man_hkb2, woman_card1, woman_card2, woman_hkb1, woman_hkb2, jiehunzheng;
	
	
	/**
	 * Directory for cropped images; getUploadTempFile creates it if it is missing.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/OSChina/Portrait/";
	/**
	 * File URI the camera writes to; onActivityResult crops it for request 1.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Crop output, set together with protraitPath in getUploadTempFile and read by uploadBiz after
	 * the crop returns.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	private String theLarge;
	/**
	 * Used for both outputX and outputY, so the crop comes back as a 200×200 square.
	 */
	private static final int CROP = 200;
	
	@Override
	protected int getContentViewResId() {
		return R.layout.tab_transaciton_zsyfwz_activity;
	}

	@Override
	protected void initView(View contentView) {
		// The screen title comes from the launching intent's "title" extra.
		String title = getIntent().getStringExtra("title");
		initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));
		man_et = (EditText) findViewById(R.id.man_et);
		man_addr_et = (EditText) findViewById(R.id.man_addr_et);
		man_servant_tv = (TextView) findViewById(R.id.man_servant_tv);
		man_sfz_zm_iv = (ImageView) findViewById(R.id.man_sfz_zm_iv);
		man_sfz_fm_iv = (ImageView) findViewById(R.id.man_sfz_fm_iv);
		man_hk_zm_iv = (ImageView) findViewById(R.id.man_hk_zm_iv);
		man_hk_fm_iv = (ImageView) findViewById(R.id.man_hk_fm_iv);
		women_et = (EditText) findViewById(R.id.women_et);
		women_addr_et = (EditText) findViewById(R.id.women_addr_et);
		women_servant_tv = (TextView) findViewById(R.id.women_servant_tv);
		women_sfz_zm_iv = (ImageView) findViewById(R.id.women_sfz_zm_iv);
		women_sfz_fm_iv = (ImageView) findViewById(R.id.women_sfz_fm_iv);
		women_hk_zm_iv = (ImageView) findViewById(R.id.women_hk_zm_iv);
		women_hk_fm_iv = (ImageView) findViewById(R.id.women_hk_fm_iv);
		boy_count_et = (EditText) findViewById(R.id.boy_count_et);
		girl_count_et = (EditText) findViewById(R.id.girl_count_et);
		marry_iv = (ImageView) findViewById(R.id.marry_iv);
		
		man_servant_tv.setOnClickListener(this);
		man_sfz_zm_iv.setOnClickListener(this);
		man_sfz_fm_iv.setOnClickListener(this);
		man_hk_zm_iv.setOnClickListener(this);
		man_hk_fm_iv.setOnClickListener(this);
		women_servant_tv.setOnClickListener(this);
		women_sfz_zm_iv.setOnClickListener(this);
		women_sfz_fm_iv.setOnClickListener(this);
		women_hk_zm_iv.setOnClickListener(this);
		women_hk_fm_iv.setOnClickListener(this);
		marry_iv.setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		
		// Both callbacks of doRequest dismiss this dialog, whether the load succeeds or fails.
		showProgressDialog();
		doRequest();
	}
	
	private void doRequest(){
		RequestParams params = new RequestParams();
		params.put("type", "AgainGiveBirth");
		RequestClient.get("/get-reservation-file", params, new ApiResponseHandler(){
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The check is on the "status" field in the JSON body, not on the HTTP status
				// code.
				if(response.optInt("status") == 200){//返回成功
					
					try {
						// "data" is itself a JSON string. Its "info" member is parsed into a
						// Transaction. A JSONException is only logged, and the dialog is still
						// dismissed below.
						Transaction transaction = GsonUtil.parse(new JSONObject(response.optString("data")).optString("info"), Transaction.class);
						buildData(transaction);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					ToastUtil.show(TabTransacitonZsyfwzActivity.this, response.optString("message"));
				}
				dismissProgressDialog();
			}
			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				dismissProgressDialog();
			}
		});
	}
	
	private void buildData(Transaction transaction){
		// A null record leaves every field at its layout default.
		if(transaction != null){
			man_et.setText(transaction.man_realname);
			man_addr_et.setText(transaction.man_address);
			// Only "0" and "1" change the label; any other value leaves its current text.
			if(transaction.man_is_gwy.equals("0")){
				man_servant_tv.setText("否");
			}else if(transaction.man_is_gwy.equals("1")){
				man_servant_tv.setText("是");
			}
			// Copying the loaded values means a slot the user never re-uploads still passes
			// doConfirm's checks with its stored value.
			man_card1 = transaction.man_card1;
			man_card2 = transaction.man_card2;
			man_hkb1 = transaction.man_hkb1;
			man_hkb2 = transaction.man_hkb2;
			// The loaded value is handed to the image loader as the image URI. After an upload,
			// the view instead shows the returned url and the field holds the hash.
			ImageLoader.getInstance().displayImage(man_card1, man_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(man_card2, man_sfz_fm_iv);
			ImageLoader.getInstance().displayImage(man_hkb1, man_hk_zm_iv);
			ImageLoader.getInstance().displayImage(man_hkb2, man_hk_fm_iv);
			women_et.setText(transaction.woman_realname);
			women_addr_et.setText(transaction.woman_address);
			if(transaction.woman_is_gwy.equals("0")){
				women_servant_tv.setText("否");
			}else if(transaction.woman_is_gwy.equals("1")){
				women_servant_tv.setText("是");
			}
			woman_card1 = transaction.woman_card1;
			woman_card2 = transaction.woman_card2;
			woman_hkb1 = transaction.woman_hkb1;
			woman_hkb2 = transaction.woman_hkb2;
			ImageLoader.getInstance().displayImage(woman_card1, women_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(woman_card2, women_sfz_fm_iv);
			ImageLoader.getInstance().displayImage(woman_hkb1, women_hk_zm_iv);
			ImageLoader.getInstance().displayImage(woman_hkb2, women_hk_fm_iv);
			boy_count_et.setText(transaction.boys);
			girl_count_et.setText(transaction.girls);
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
			// The sheet only appears here. isPhotoType is set on the next line, before the user
			// can choose camera or gallery, so it is in place when the upload answer arrives.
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
		case R.id.man_servant_tv:
			// showType must be set before the sheet is shown, because onOtherButtonClick reads it
			// to pick the label.
			showType = 0;
			showActionSheet();
			break;
		case R.id.women_servant_tv:
			showType = 1;
			showActionSheet();
			break;
		default:
			break;
		}
	}
	
	private void showActionSheet(){
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles("是","否")
			.setCancelableOnTouchOutside(true)
			.setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index follows setOtherButtonTitles order: 0 is "是" and 1 is "否".
		switch (index) {
		case 0:
			if(showType == 0){
				man_servant_tv.setText("是");
			}else{
				women_servant_tv.setText("是");
			}
			break;
		case 1:
			// This branch tests showType == 1 where case 0 tests == 0, but the effect is the same:
			// 1 writes the women label, anything else the man label.
			if(showType == 1){
				women_servant_tv.setText("否");
			}else{
				man_servant_tv.setText("否");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks fields in a fixed order and toasts only the first empty one. Nothing is sent until
	 * all seventeen are non-empty.
	 */
	private void doConfirm(){
		String man = man_et.getText().toString();
		String man_addr = man_addr_et.getText().toString();
		String man_servant = man_servant_tv.getText().toString();
		
		String woman = women_et.getText().toString();
		String woman_addr = women_addr_et.getText().toString();
		String women_servant = women_servant_tv.getText().toString();
		
		String boy_count = boy_count_et.getText().toString();
		String girl_count = girl_count_et.getText().toString();
		
		if(TextUtils.isEmpty(man)){
			ToastUtil.show(this, "请输入男方姓名");
		}else if(TextUtils.isEmpty(man_addr)){
			ToastUtil.show(this, "请输入男方居住地");
		}else if(TextUtils.isEmpty(man_servant)){
			ToastUtil.show(this, "请选择男方是否为公务员");
		}else if(TextUtils.isEmpty(man_card1)){
			ToastUtil.show(this, "请选择男方身份证正面照");
		}else if(TextUtils.isEmpty(man_card2)){
			ToastUtil.show(this, "请选择男方身份证反面照");
		}else if(TextUtils.isEmpty(man_hkb1)){
			ToastUtil.show(this, "请选择男方户口本正面照");
		}else if(TextUtils.isEmpty(man_hkb2)){
			ToastUtil.show(this, "请选择男方本人单页照");
		}else if(TextUtils.isEmpty(woman)){
			ToastUtil.show(this, "请输入女方姓名");
		}else if(TextUtils.isEmpty(woman_addr)){
			ToastUtil.show(this, "请输入女方居住地");
		}else if(TextUtils.isEmpty(women_servant)){
			ToastUtil.show(this, "请选择女方是否为公务员");
		}else if(TextUtils.isEmpty(woman_card1)){
			ToastUtil.show(this, "请选择女方身份证正面照");
		}else if(TextUtils.isEmpty(woman_card2)){
			ToastUtil.show(this, "请选择女方身份证反面照");
		}else if(TextUtils.isEmpty(woman_hkb1)){
			ToastUtil.show(this, "请选择女方户口本正面照");
		}else if(TextUtils.isEmpty(woman_hkb2)){
			ToastUtil.show(this, "请选择女方本人单页照");
		}else if(TextUtils.isEmpty(jiehunzheng)){
			ToastUtil.show(this, "请选择双方结婚证件照");
		}else if(TextUtils.isEmpty(boy_count)){
			ToastUtil.show(this, "请输入现有男孩数");
		}else if(TextUtils.isEmpty(girl_count)){
			ToastUtil.show(this, "请输入现有女孩数");
		}else{
			// Dismissed by either callback of the post below.
			showProgressDialog();
			
			RequestParams params = new RequestParams();
			params.put("man_realname", man);
			params.put("man_card1", man_card1);
			params.put("man_card2", man_card2);
			params.put("man_address", man_addr);
			params.put("man_hkb1", man_hkb1);
			params.put("man_hkb2", man_hkb2);
			// The yes/no label is sent as 1 or 0. Text that is neither leaves man_is_gwy out of
			// the request.
			if(man_servant.equals("是")){
				params.put("man_is_gwy", 1);
			}else if(man_servant.equals("否")){
				params.put("man_is_gwy", 0);
			}
			
			params.put("woman_realname", woman);
			params.put("woman_card1", woman_card1);
			params.put("woman_card2", woman_card2);
			params.put("woman_address", woman_addr);
			params.put("woman_hkb1", woman_hkb1);
			params.put("woman_hkb2", woman_hkb2);
			if(women_servant.equals("是")){
				params.put("woman_is_gwy", 1);
			}else if(women_servant.equals("否")){
				params.put("woman_is_gwy", 0);
			}
			
			params.put("jiehunzheng", jiehunzheng);
			// The entered counts are sent as integers, for example "2" becomes 2.
			params.put("boys", Integer.valueOf(boy_count));
			params.put("girls", Integer.valueOf(girl_count));
			
			RequestClient.post("/apply/againgivebirth", params, new ApiResponseHandler(){
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// On status 200 the caller gets RESULT_OK and the screen finishes. The
					// server's message is toasted in either case.
					if(response.optInt("status") == 200){//返回成功
						setResult(RESULT_OK);
						finish();
					}
					ToastUtil.show(TabTransacitonZsyfwzActivity.this, response.optString("message"));
					dismissProgressDialog();
				}
				@Override
				public void onFailure(int statusCode,
						Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					dismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Runs after a successful crop. It loads a 200×200 thumbnail only to confirm the cropped file
	 * is readable, then posts the file itself under "file".
	 */
	private void uploadBiz() {
		// Cleared first, so a thumbnail from an earlier upload can't send a missing file.
		protraitBitmap = null;
		// protraitPath is null when getUploadTempFile found no mounted storage, so that case ends
		// in the toast.
		if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
		} else {
			ToastUtil.show(this, "图像不存在，上传失败");
		}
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
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("status") == 200) {// 返回成功
								// "data" is parsed as a list of UploadBean. Only the first element
								// is used: its hash is stored and its url is displayed.
								List<UploadBean> uploadList = parseList(response.optString("data"), new TypeToken<List<UploadBean>>(){}.getType());
								// The isPhotoType read here is its value when the response
								// arrives, not when the upload started.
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
								default:
									break;
								}
							} else {
								ToastUtil.show(
										TabTransacitonZsyfwzActivity.this,
										response.optString("message"));
							}
							dismissProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							// The raw response text is shown as the error message.
							ToastUtil.show(TabTransacitonZsyfwzActivity.this,
									responseString);
							dismissProgressDialog();
						}
					});
		}
	}
	
	/**
	 * 选择图片裁剪
	 */
	
	private void startImagePick() {
		// Below KitKat a generic content chooser is used, otherwise a pick from external images.
		// Both use request 2, so onActivityResult crops the URI returned in the result intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					2);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					2);
		}
	}
	
	
	/**
	 * Starts the camera with a fixed output file (request 1). onActivityResult then crops origUri
	 * instead of reading the result intent.
	 */
	private void startTakePhoto() {
		Intent intent;
		String savePath = "";
		// 判断是否挂载了SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/oschina/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		// 没有挂载SD卡，无法保存文件
		if (StringUtils.isEmpty(savePath)) {
			ToastUtil.show(this, "无法保存照片，请检查SD卡是否挂载");
			return;
		}

		// The timestamp has one-second resolution, so the pattern gives 14 digits and a name like
		// osc_<14 digits>.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "osc_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// Kept in a field, and in the saved instance state, because the crop step after the camera
		// needs this URI.
		origUri = uri;

		theLarge = savePath + fileName;// 该照片的绝对路径

		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Picks where the crop will write its output and records that location in protraitPath and
	 * protraitFile for uploadBiz. It keeps the source image's extension.
	 */
	private Uri getUploadTempFile(Uri uri) {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.show(this, "无法保存上传的头像，请检查SD卡是否挂载");
			// Returning null leaves the crop intent with a null EXTRA_OUTPUT. protraitPath is
			// cleared, so uploadBiz can't send an earlier crop as this one.
			protraitPath = null;
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// 获取照片路径
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 判断是否是通过相册选择的图片,否则返回的uri地址是不可用的
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}

		String ext = FileUtil.getFileFormat(thePath);
		// Falls back to jpg when the source has no extension. A .png source gives
		// osc_crop_<timestamp>.png.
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
	 * Opens the crop activity on the picked or captured image with request 0, whose result
	 * onActivityResult sends to uploadBiz.
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile must run before the crop starts, because it sets the output file that
		// uploadBiz later reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// A 1:1 crop box with output scaled to CROP pixels on each side.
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
		// Restores the camera target and the slot code when the activity is recreated while
		// another app was in front.
		origUri = savedInstanceState.getParcelable("origUri");
		isPhotoType = savedInstanceState.getInt("isPhotoType");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// Cancelled or failed results are ignored, so every slot field keeps its previous value.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:
			uploadBiz();
			break;
		case 1:
			startActionCrop(origUri);// 拍照后裁剪
			break;
		case 2:
			// For a gallery pick, the image URI comes from the returned intent's data.
			startActionCrop(imageReturnIntent.getData());// 选图后裁剪
			break;
		default:
			break;
		}
	}
	
	private void showPhotoActionSheet(){
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles("拍照","从相册选择")
			.setCancelableOnTouchOutside(true)
			.setListener(new PhotoActionSheet()).show();
	}
	
	/**
	 * Routes the photo sheet's buttons: index 0 starts the camera and index 1 the gallery,
	 * matching the titles given in showPhotoActionSheet.
	 */
	private class PhotoActionSheet implements ActionSheet.ActionSheetListener{

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			switch (index) {
			case 0:
				startTakePhoto();
				break;
			case 1:
				startImagePick();
				break;

			default:
				break;
			}
		}
		
	}
}

/*
 * Shows and submits a form for a couple. It first fetches any saved record of type
 * FloatingPopulation and fills the man's and woman's text fields, the child counts and six
 * document images from it. On confirm it checks the fields in a fixed order and posts them to
 * /apply/floatingpopulation. Each image slot is filled through a chain: a click records the slot
 * in isPhotoType and opens an action sheet, the choice starts the camera (request 1) or the
 * gallery (request 2), either result goes to the crop activity (request 0), and the cropped file
 * is uploaded. The returned hash is stored in the slot's field and its url is shown in the slot's
 * view. Validation and submission read those hash fields, not the image views.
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

/**
 * The class is also the ActionSheet listener, so the sheet's button taps come back to
 * onOtherButtonClick.
 */
public class TabTransacitonLdrkhyzActivity extends BaseActivity implements
		ActionSheet.ActionSheetListener {

	/**
	 * Slot that the current pick, crop and upload chain fills. 1 and 2 are man_card1 and
	 * man_card2, 5 and 6 are woman_card1 and woman_card2, 9 is jiehunzheng and 10 is juzhuzheng.
	 * uploadBiz switches on it, and it is saved across recreation together with origUri.
	 */
	private int isPhotoType;
	/**
	 * Width and height in pixels asked of the crop activity; with aspect 1:1 the output is square.
	 */
	private static final int CROP = 200;
	/**
	 * Folder for cropped files on external storage. It is computed once when the class loads and
	 * created on demand in getUploadTempFile.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/OSChina/Portrait/";
	/**
	 * Where the camera writes its shot. It is set in startTakePhoto and read in onActivityResult
	 * for request 1.
	 */
	private Uri origUri;
	/**
	 * Output uri of the latest crop, as handed to the crop activity.
	 */
	private Uri cropUri;
	/**
	 * Set together with protraitPath in getUploadTempFile; uploadBiz checks both before sending.
	 */
	private File protraitFile;
	/**
	 * Thumbnail of the cropped file. uploadBiz uses it only to check that the file decodes; it is
	 * never sent.
	 */
	private Bitmap protraitBitmap;
	private String protraitPath;
	/**
	 * Full path of the latest camera shot, set in startTakePhoto.
	 */
	private String theLarge;

	private EditText man_et, man_addr_et, man_culture_et, man_breed_et,
			man_profession_et;
	private ImageView man_sfz_zm_iv, man_sfz_fm_iv;
	private EditText women_et, women_addr_et, women_culture_et,
			women_breed_et, women_profession_et;
	private ImageView women_sfz_zm_iv, women_sfz_fm_iv, marry_iv, jzz_iv;
	private EditText boy_count_et, girl_count_et;

	/**
	 * Server-side values for the six images, sent as they are on submit. They come either from the
	 * saved record in buildData or from an upload's hash, and they stay empty until then, which
	 * doConfirm rejects.
	 */
	private String man_card1, man_card2, woman_card1, woman_card2, jiehunzheng,
			juzhuzheng;

	@Override
	protected int getContentViewResId() {
		return R.layout.tab_transaciton_ldrkhyz_activity;
	}

	/**
	 * Binds the views and routes every image and the confirm button to onClick, then loads any
	 * saved record. The request is asynchronous, so the form shows empty until it returns.
	 */
	@Override
	protected void initView(View contentView) {
		String title = getIntent().getStringExtra("title");
		initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));
		man_et = (EditText) findViewById(R.id.man_et);
		man_addr_et = (EditText) findViewById(R.id.man_addr_et);
		man_culture_et = (EditText) findViewById(R.id.man_culture_et);
		man_breed_et = (EditText) findViewById(R.id.man_breed_et);
		man_profession_et = (EditText) findViewById(R.id.man_profession_et);
		man_sfz_zm_iv = (ImageView) findViewById(R.id.man_sfz_zm_iv);
		man_sfz_fm_iv = (ImageView) findViewById(R.id.man_sfz_fm_iv);
		women_et = (EditText) findViewById(R.id.women_et);
		women_addr_et = (EditText) findViewById(R.id.women_addr_et);
		women_culture_et = (EditText) findViewById(R.id.women_culture_et);
		women_breed_et = (EditText) findViewById(R.id.women_breed_et);
		women_profession_et = (EditText) findViewById(R.id.women_profession_et);
		women_sfz_zm_iv = (ImageView) findViewById(R.id.women_sfz_zm_iv);
		women_sfz_fm_iv = (ImageView) findViewById(R.id.women_sfz_fm_iv);
		marry_iv = (ImageView) findViewById(R.id.marry_iv);
		jzz_iv = (ImageView) findViewById(R.id.jzz_iv);
		boy_count_et = (EditText) findViewById(R.id.boy_count_et);
		girl_count_et = (EditText) findViewById(R.id.girl_count_et);
		man_sfz_zm_iv.setOnClickListener(this);
		man_sfz_fm_iv.setOnClickListener(this);
		women_sfz_zm_iv.setOnClickListener(this);
		women_sfz_fm_iv.setOnClickListener(this);
		marry_iv.setOnClickListener(this);
		jzz_iv.setOnClickListener(this);
		findViewById(R.id.confirm_tv).setOnClickListener(this);

		// Runs on every creation of the screen, so fields loaded here overwrite nothing the user
		// typed yet.
		doRequest();
	}

	/**
	 * Fetches the saved record. The response's data field is a JSON string holding an info object,
	 * which Gson maps to Transaction. A non-200 status shows the server's message; a transport
	 * failure gets only ApiResponseHandler's own handling.
	 */
	private void doRequest() {
		RequestParams parmas = new RequestParams();
		parmas.put("type", "FloatingPopulation");
		RequestClient.get("/get-reservation-file", parmas,
				new ApiResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optInt("status") == 200) {
							try {
								// data is parsed a second time because it arrives as a string
								// rather than a nested object; if that string is malformed, the
								// error is only logged.
								JSONObject json = new JSONObject(
										response.optString("data"));
								Transaction transaction = GsonUtil
										.parse(json.optString("info"),
												Transaction.class);
								buildData(transaction);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil
									.show(TabTransacitonLdrkhyzActivity.this,
											response.optString("message"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * Copies a saved record into the form; a null record leaves everything unchanged. The image
	 * fields take the record's values directly, so images from an earlier submission count as
	 * chosen in doConfirm without a new upload. The same values are handed to ImageLoader to
	 * display.
	 */
	private void buildData(Transaction transaction) {
		if (transaction != null) {
			man_et.setText(transaction.man_realname);
			man_addr_et.setText(transaction.man_address);
			man_culture_et.setText(transaction.man_whcd);
			man_breed_et.setText(transaction.man_yyqk);
			man_profession_et.setText(transaction.man_job);
			man_card1 = transaction.man_card1;
			man_card2 = transaction.man_card2;
			ImageLoader.getInstance().displayImage(man_card1, man_sfz_zm_iv);
			ImageLoader.getInstance().displayImage(man_card2, man_sfz_fm_iv);

			women_et.setText(transaction.woman_realname);
			women_addr_et.setText(transaction.woman_address);
			women_culture_et.setText(transaction.woman_whcd);
			women_breed_et.setText(transaction.woman_yyqk);
			women_profession_et.setText(transaction.woman_job);
			woman_card1 = transaction.woman_card1;
			woman_card2 = transaction.woman_card2;
			ImageLoader.getInstance().displayImage(woman_card1,
					women_sfz_zm_iv);
			ImageLoader.getInstance()
					.displayImage(woman_card2, women_sfz_fm_iv);

			boy_count_et.setText(transaction.boys);
			girl_count_et.setText(transaction.girls);

			jiehunzheng = transaction.jiehunzheng;
			ImageLoader.getInstance().displayImage(jiehunzheng, marry_iv);

			juzhuzheng = transaction.juzhuzheng;
			ImageLoader.getInstance().displayImage(juzhuzheng, jzz_iv);

		}
	}

	/**
	 * super.onClick runs first so BaseActivity can handle its own views. For an image, the slot
	 * number is set right after show(). That is early enough, because the sheet's callback only
	 * comes from a later user tap.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_tv:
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
		case R.id.jzz_iv:
			showPhotoActionSheet();
			isPhotoType = 10;
			break;

		}
	}

	/**
	 * Validates in a fixed order: the man's fields and images, then the woman's, then the two
	 * certificate images, then the child counts. Only the first missing item gets a toast, so the
	 * user fixes one at a time. Only emptiness is checked, so text of spaces counts as filled.
	 */
	private void doConfirm() {
		String man = man_et.getText().toString();
		String man_addr = man_addr_et.getText().toString();
		String man_culture = man_culture_et.getText().toString();
		String man_breed = man_breed_et.getText().toString();
		String man_profession = man_profession_et.getText().toString();

		String woman = women_et.getText().toString();
		String woman_addr = women_addr_et.getText().toString();
		String woman_culture = women_culture_et.getText().toString();
		String woman_breed = women_breed_et.getText().toString();
		String woman_profession = women_profession_et.getText().toString();
		String boy_count = boy_count_et.getText().toString();
		String girl_count = girl_count_et.getText().toString();
		if (TextUtils.isEmpty(man)) {
			ToastUtil.show(this, "请输入男方姓名");
		} else if (TextUtils.isEmpty(man_addr)) {
			ToastUtil.show(this, "请输入男方居住地");
		} else if (TextUtils.isEmpty(man_culture)) {
			ToastUtil.show(this, "请输入男方文化程度");
		} else if (TextUtils.isEmpty(man_breed)) {
			ToastUtil.show(this, "请输入男方孕育情况");
		} else if (TextUtils.isEmpty(man_profession)) {
			ToastUtil.show(this, "请输入男方职业");
		} else if (TextUtils.isEmpty(man_card1)) {
			ToastUtil.show(this, "请选择男方身份证正面照");
		} else if (TextUtils.isEmpty(man_card2)) {
			ToastUtil.show(this, "请选择男方身份证反面照");
		} else if (TextUtils.isEmpty(woman)) {
			ToastUtil.show(this, "请输入女方姓名");
		} else if (TextUtils.isEmpty(woman_addr)) {
			ToastUtil.show(this, "请输入女方居住地");
		} else if (TextUtils.isEmpty(woman_culture)) {
			ToastUtil.show(this, "请输入女方文化程度");
		} else if (TextUtils.isEmpty(woman_breed)) {
			ToastUtil.show(this, "请输入女方孕育情况");
		} else if (TextUtils.isEmpty(woman_profession)) {
			ToastUtil.show(this, "请输入女方职业");
		} else if (TextUtils.isEmpty(woman_card1)) {
			ToastUtil.show(this, "请选择女方身份证正面照");
		} else if (TextUtils.isEmpty(woman_card2)) {
			ToastUtil.show(this, "请选择女方身份证反面照");
		} else if (TextUtils.isEmpty(jiehunzheng)) {
			ToastUtil.show(this, "请选择双方结婚证件照");
		} else if (TextUtils.isEmpty(juzhuzheng)) {
			ToastUtil.show(this, "请选择流动人口婚育证明或居住证");
		} else if (TextUtils.isEmpty(boy_count)) {
			ToastUtil.show(this, "请输入现有男孩数");
		} else if (TextUtils.isEmpty(girl_count)) {
			ToastUtil.show(this, "请输入现有女孩数");
		} else {
			// The dialog is dismissed in both response callbacks.
			showProgressDialog();
			RequestParams parmas = new RequestParams();
			parmas.put("man_realname", man);
			parmas.put("man_card1", man_card1);
			parmas.put("man_card2", man_card2);
			parmas.put("man_address", man_addr);
			parmas.put("man_whcd", man_culture);
			parmas.put("man_yyqk", man_breed);
			parmas.put("man_job", man_profession);
			parmas.put("woman_realname", woman);
			parmas.put("woman_card1", woman_card1);
			parmas.put("woman_card2", woman_card2);
			parmas.put("woman_address", woman_addr);
			parmas.put("woman_whcd", woman_culture);
			parmas.put("woman_yyqk", woman_breed);
			parmas.put("woman_job", woman_profession);
			parmas.put("jiehunzheng", jiehunzheng);
			parmas.put("juzhuzheng", juzhuzheng);
			// Counts are sent as integers, so the count fields must hold decimal digits; for
			// example "2" becomes 2.
			parmas.put("boys", Integer.valueOf(boy_count));
			parmas.put("girls", Integer.valueOf(girl_count));

			RequestClient.post("/apply/floatingpopulation", parmas,
					new ApiResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// On status 200 the caller gets RESULT_OK and the screen closes. The
							// server's message is toasted whatever the status.
							if (response.optInt("status") == 200) {
								setResult(RESULT_OK);
								finish();
							} 
							ToastUtil.show(
									TabTransacitonLdrkhyzActivity.this,
									response.optString("message"));
							dismissProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							dismissProgressDialog();
						}
					});
		}

	}

	// 上传图片
	private void uploadBiz() {
		// Cleared first, so a thumbnail from an earlier upload can't send a missing file.
		protraitBitmap = null;
		// A non-empty protraitPath means protraitFile was set with it, so the short-circuit keeps
		// exists() from running on a null File. exists() then confirms that the crop activity
		// really wrote the file.
		if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
			// A 200x200 thumbnail is enough to prove the file decodes as an image.
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200,
					200);
		} else {
			ToastUtil.show(this, "图像不存在，上传失败");
		}
		// Only the thumbnail of this crop lets the request go ahead.
		if (protraitBitmap != null) {
			RequestParams parmas = new RequestParams();
			try {
				// exists() was checked just above, so this catch covers a file that disappears in
				// between; it is only logged.
				parmas.put("file", protraitFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			showProgressDialog();
			RequestClient.post("/upload", parmas,
					new ApiResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							if (response.optInt("status") == 200) {
								// data is parsed as a list of UploadBean, and only the first
								// entry's hash and url are used.
								List<UploadBean> uploadList = parseList(
										response.optString("data"),
										new TypeToken<List<UploadBean>>() {
										}.getType());
								// Writes the hash into the field of the slot chosen in onClick and
								// shows the returned url in that slot's view. Any other value,
								// such as 0 before any slot was clicked, leaves every field
								// unchanged.
								switch (isPhotoType) {
								case 1:
									man_card1 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(uploadList.get(0).url,
											man_sfz_zm_iv);
									break;
								case 2:
									man_card2 =  uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(uploadList.get(0).url,
											man_sfz_fm_iv);
									break;
								case 5:
									woman_card1 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(uploadList.get(0).url,
											women_sfz_zm_iv);
									break;
								case 6:
									woman_card2 = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(uploadList.get(0).url,
											women_sfz_fm_iv);
									break;
								case 9:
									jiehunzheng = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(uploadList.get(0).url,
											marry_iv);
									break;
								case 10:
									juzhuzheng = uploadList.get(0).hash;
									ImageLoader.getInstance().displayImage(uploadList.get(0).url,
											jzz_iv);
									break;
								}

							} else {
								ToastUtil
										.show(TabTransacitonLdrkhyzActivity.this,
												response.optString("message"));
							}
							// Dismissed on both status outcomes, after the slot is updated.
							dismissProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							// On a transport failure the raw response text is what gets toasted.
							ToastUtil.show(TabTransacitonLdrkhyzActivity.this,
									responseString);
							dismissProgressDialog();
						}
					});

		}
	}

	// 调用手机相册来选择图片
	private void startImagePick() {
		// 针对Android4.4以上版本
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below KITKAT a GET_CONTENT chooser is used; from KITKAT on, ACTION_PICK on the media
			// store. Both use request code 2, so onActivityResult handles them the same way.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// 请求码2：选图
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

	// 启动手机相机拍摄照片
	private void startTakePhoto() {
		// 判断是否挂载了SD卡
		String savePath = "";
		// Without mounted external storage, savePath stays empty and the method returns with a
		// toast before the camera starts.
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
			return;
		}
		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The name carries a 14-digit timestamp down to the second, so two shots in the same
		// second share a name and the second overwrites the first.
		String fileName = "osc_" + timeStamp + ".jpg";
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// Kept in a field because the camera writes to this uri and returns no data of its own.
		// onActivityResult reads it for request 1, and onSaveInstanceState keeps it if the screen
		// is recreated meanwhile.
		origUri = uri;

		theLarge = savePath + fileName;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full-size shot at this uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 请求码1：拍照
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取裁剪后的图片文件
	 * 
	 * @param uri
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Only decides where the crop will be written; the crop activity creates the file itself.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.show(this, "无法保存上传的头像，请检查SD卡是否挂载");
			protraitPath = null; // no earlier crop may be sent as this one
			return null;
		}
		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// 原始图片的绝对路径
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// When the first lookup finds no path, a second one is tried with this activity as
		// context.
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		// The crop keeps the source's extension, or jpg when none is found. For example, a .png
		// source gives osc_crop_ followed by the timestamp and .png.
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// protraitPath and protraitFile are set together here, which the check in uploadBiz relies
		// on.
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 拍照后裁剪
	 * 
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		// Sends the image to the system crop action for a square CROP x CROP output, written to
		// the file from getUploadTempFile. The result comes back as request 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile runs before the crop starts, so protraitPath already names the file
		// uploadBiz will read. Without mounted storage it returns null and clears that path.
		intent.putExtra("output", this.getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 请求码0：裁剪
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The base state is saved first, then the two values the camera round trip needs.
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen: keep where its shot goes and the slot it fills.
		outState.putParcelable("origUri", origUri);
		outState.putInt("isPhotoType", isPhotoType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores both values, so a camera result that arrives after recreation still crops
		// origUri and uploads into the right slot.
		origUri = savedInstanceState.getParcelable("origUri");
		isPhotoType = savedInstanceState.getInt("isPhotoType");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// A cancelled or failed result ends the chain silently. Steps run in order: request 1 or 2
		// leads to a crop, and the crop's request 0 leads to the upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case 2:
				// The gallery returns its choice as the intent's data, unlike the camera, whose
				// target is origUri.
				startActionCrop(imageReturnIntent.getData());// 选图后裁剪
				break;
			case 0:
				uploadBiz();// 上传新照片
				break;
			}
		}

	}

	private void showPhotoActionSheet() {
		// The theme is set before the sheet is built so the sheet picks up this style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从相册选择")
				.setCancelableOnTouchOutside(true)
				.setListener(TabTransacitonLdrkhyzActivity.this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the first other button, which opens the camera; index 1, the second, opens
		// the gallery.
		switch (index) {
		case 0:
			this.startTakePhoto();
			break;
		case 1:
			this.startImagePick();
			break;
		}
	}
}

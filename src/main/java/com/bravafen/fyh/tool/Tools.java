/*
 * Stateless static helpers for dp and px conversion, screen size, a spinning progress animation,
 * page counting for a fixed page size of 10, shared image-loading options and reading the device
 * id. No method keeps state between calls.
 */
package com.bravafen.fyh.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bravafen.fyh.R;

public class Tools {

	public static final int PAGE_SIZE = 10;

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; e.g.
		// density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, returned as 21.
		return (int) (dpValue * scale + 0.5f);
	}

	  public static int px2dip(Context context, float pxValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Same rounding in reverse: 31 px at density 2.0 gives 15.5 + 0.5 = 16.0, returned as
	        // 16.
	        return (int) (pxValue / scale + 0.5f);
	    }

	/**
	 * 进度图标旋转动画
	 */
	public static Animation runAnim() {

		// Pivot at half the view's own width and height, so it spins about its centre, one full
		// turn per 1000 ms, repeated forever.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setRepeatCount(RotateAnimation.INFINITE);
		anim.setDuration(1000);
		// 匀速旋转动画
		anim.setInterpolator(new LinearInterpolator());

		return anim;
	}

	/**
	 * 计算总页数
	 * 
	 * @param totalCount
	 * @return
	 */
	public static int countPage(int totalCount) {
		int page;
		// Ceiling division: 25 items give 2 full pages plus 1, so 3; 20 give 2; 0 give 0.
		if (totalCount % PAGE_SIZE == 0)
			page = totalCount / PAGE_SIZE;
		else
			page = totalCount / PAGE_SIZE + 1;
		return page;
	}

	/**
	 * 列表图片的显示配置
	 */
	public static DisplayImageOptions getListOptions() {
		// When an option is set twice, the later call is kept, so images use EXACTLY scaling and a
		// 100 ms fade-in rather than rounded corners; caching is memory-only, and RGB_565 uses two
		// bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_app)
				.showImageForEmptyUri(R.drawable.ic_app)
				.showImageOnFail(R.drawable.ic_app).cacheInMemory(true)
				.cacheOnDisc(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		return options;
	}
	public static int getScreenPro(Activity activity, int type){

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int value = dm.widthPixels;

		// Type 1 selects the height; every other value returns the width.
		if (type ==1){
			value = dm.heightPixels;}

		return value;
	}

	public static String cellIMEI(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(

				Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission and may return null, for example on devices
		// without telephony.
		String imei = tm.getDeviceId();

		return imei;
	}
}

package com.bravafen.fyh.bussiness;

/**
 * activity之间的请求码，用来管理请求码，避免重复定义请求码
 */
public class ActivityRequestCode {
	
	/**
	 * Keep this unique among request codes. UploadActivity uses 1, 2 and 3 directly.
	 */
	public static final int APPOINTMENTACTIVITY_CODE = 16;//预约页面请求码
	
}

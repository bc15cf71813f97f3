package com.bravafen.fyh.bussiness;

/**
 * activity之间的请求码，用来管理请求码，避免重复定义请求码
 */
public class ActivityRequestCode {
	
	/**
	 * Keep this unique among request codes. The photo codes in Constants take 1, 2 and 3.
	 */
	public static final int APPOINTMENTACTIVITY_CODE = 16;//预约页面请求码
	
}

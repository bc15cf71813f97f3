/*
 * Plain holder for an app version record; versionCode is an int and isForceUpdate a boolean, and
 * the rest are strings.
 */
package com.bravafen.fyh.model;

public class Version {

    /**
     * 版本号
     */
    public int versionCode;
    /**
     * 版本
     */
    public String versionName;
    /**
     * 下载地址
     */
    public String downloadUrl;
    /**
     * 更新日志
     */
    public String versionDesc;
    /**
     * 强制更新
     */
    public boolean isForceUpdate;
    /**
     * 更新时间
     */
    public String createTime;
}

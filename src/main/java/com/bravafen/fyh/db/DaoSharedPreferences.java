/*
 * Keeps login-related values in the private SharedPreferences file DbConfig behind a lazily
 * created single instance. Every setter writes through one shared Editor and calls commit, which
 * writes synchronously before returning. The user record is stored as a string and rebuilt into a
 * User with GsonUtil, and the password is stored encoded by BASE64. The first-login and first-open
 * flags read as true until set.
 */
package com.bravafen.fyh.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravafen.fyh.app.App;
import com.bravafen.fyh.model.User;
import com.bravafen.library.utils.BASE64;
import com.bravafen.library.utils.GsonUtil;

public class DaoSharedPreferences {
    private static final String NAME = "DbConfig";
    private static final String USER_INFO = "user_info";
    private static final String TOKEN = "token";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PWD = "user_pwd";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String IS_FIRST_OPEN = "is_first_open";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private static DaoSharedPreferences sInstance;

    private DaoSharedPreferences() {
        mPreferences = App.getInstance().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public static DaoSharedPreferences getInstance() {
        // Created on first call; App.getInstance() must already hold an application context by
        // then.
        if (sInstance == null) {
            sInstance = new DaoSharedPreferences();
        }
        return sInstance;
    }

    public void setUser(String user) {
        mEditor.putString(USER_INFO, user);
        mEditor.commit();
    }

    public User getUser() {
        String userString = mPreferences.getString(USER_INFO, null);
        // Null or empty stored text yields null instead of a parse attempt.
        return !TextUtils.isEmpty(userString) ? GsonUtil.parse(userString, User.class) : null;
    }

    public void setToken(String token) {
        mEditor.putString(TOKEN, token);
        mEditor.commit();
    }

    public String getToken() {
        return mPreferences.getString(TOKEN, null);
    }

    public String getLoginName() {
        return mPreferences.getString(LOGIN_NAME, null);
    }

    public void setLoginName(String loginName) {
        mEditor.putString(LOGIN_NAME, loginName);
        mEditor.commit();
    }

    public String getLoginPwd() {
        String userPwd = mPreferences.getString(LOGIN_PWD, null);
        if (!TextUtils.isEmpty(userPwd)) {
            // Decoded bytes become a String in the platform default charset, matching getBytes()
            // in setLoginPwd.
            userPwd = new String(BASE64.decode(userPwd));
        }
        return userPwd;
    }

    public void setLoginPwd(String pwd) {
        // Null or empty input is stored as an empty string, which getLoginPwd returns unchanged
        // without decoding.
        mEditor.putString(LOGIN_PWD, TextUtils.isEmpty(pwd) ? "" : new String(BASE64.encode(pwd.getBytes())));
        mEditor.commit();
    }

    public boolean isFirstLogin() {
        return mPreferences.getBoolean(IS_FIRST_LOGIN, true);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        mEditor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
        mEditor.commit();
    }

    public boolean getIsFirstOpen() {
        return mPreferences.getBoolean(IS_FIRST_OPEN, true);
    }

    /**
     * putBoolean unboxes the Boolean parameter, so passing null throws a NullPointerException.
     */
    public void setIsFirstOpen(Boolean isFirstOpen) {
        mEditor.putBoolean(IS_FIRST_OPEN, isFirstOpen);
        mEditor.commit();
    }
}

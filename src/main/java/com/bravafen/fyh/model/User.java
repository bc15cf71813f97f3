/*
 * Plain holder of a user's profile fields, all strings including age; DaoSharedPreferences.getUser
 * rebuilds it from stored text.
 */
package com.bravafen.fyh.model;

public class User {

    public String id;
    public String username;
    public String mobile;
    public String avatar;
    public String realname;
    public String gender;
    public String age;
    public String email;
    public String idcard;
    public String marital_status;
    public String address;
    public String hometown;
    public String province;
    public String city;
    public String district;
    public String remember_token;
}

/*
 * Plain record of public fields; favorites nests another Msg, and Collect holds a list of Msg.
 */
package com.bravafen.fyh.model;

public class Msg {

    public int id;
    public String title;
    public String picture;
    public String intro;
    public String content;
    public String url;
    public int favorited;
    public Msg favorites;
    public String created_at;
    public int cat_id;
}

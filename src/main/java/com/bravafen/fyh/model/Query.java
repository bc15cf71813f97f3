/*
 * Plain holder of a title, a date string and an int state.
 */
package com.bravafen.fyh.model;

public class Query {
    public String title;
    public String date;
    public int state;
}

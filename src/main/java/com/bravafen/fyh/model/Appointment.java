/*
 * Plain holder of time and state text plus an isCheck flag defaulting to false.
 */
package com.bravafen.fyh.model;

public class Appointment {

    public String time;
    public String state;
    public boolean isCheck;
}

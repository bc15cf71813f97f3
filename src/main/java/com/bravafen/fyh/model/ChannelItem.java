/*
 * Plain holder; isEdit starts false while the Integer fields default to null.
 */
package com.bravafen.fyh.model;

public class ChannelItem {

    public Integer id;
    public String name;
    public Integer orderId;
    public boolean isEdit = false;
    public Integer selected;

}

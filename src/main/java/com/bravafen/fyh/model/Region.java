/*
 * Plain holder of four string fields, with ids and sort order kept as text.
 */
package com.bravafen.fyh.model;

public class Region {
    public String id;
    public String name;
    public String parent_id;
    public String sort_order;
}

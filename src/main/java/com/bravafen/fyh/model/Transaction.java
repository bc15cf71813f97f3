/*
 * Flat holder of string fields: an unprefixed block, a woman_ block and a man_ block that repeat
 * the same ten suffixes, then child-related fields and further single fields.
 */
package com.bravafen.fyh.model;

public class Transaction {
    public String realname;
    public String sex;
    public String whcd;
    public String address;
    public String photo;
    public String card1;
    public String card2;
    public String hujidi;

    /**
     * Each woman_ field has a man_ counterpart with the same suffix, so a field added to one block
     * needs its twin added to the other.
     */
    public String woman_realname;
    public String woman_address;
    public String woman_job;
    public String woman_whcd;
    public String woman_card1;
    public String woman_card2;
    public String woman_is_gwy;
    public String woman_yyqk;
    public String woman_hkb1;
    public String woman_hkb2;

    public String man_realname;
    public String man_address;
    public String man_job;
    public String man_whcd;
    public String man_card1;
    public String man_card2;
    public String man_is_gwy;
    public String man_yyqk;
    public String man_hkb1;
    public String man_hkb2;

    /**
     * Counts such as girls and boys are kept as strings, like every other field here.
     */
    public String girls;
    public String boys;
    public String only_child;
    public String posfst;

    public String liurushiyou;
    public String liurushijian;
    public String xdzns;
    public String juzhuzheng;
    public String jqmgzp;
    public String jiehunzheng;

}

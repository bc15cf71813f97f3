/*
 * Holds the database file name and schema version passed to DaoHelper's SQLiteOpenHelper
 * constructor, plus column-name strings for a goods table grouped in a nested class.
 */
package com.bravafen.fyh.db;

class DaoConstants {
    /**
     * 数据库名字
     */
    public static final String DAO_NAME = "duomeme.db";
    /**
     * 数据库版本
     */
    public static final int DAO_VERSION = 1;

    public static final class goodsTable {
        public static final String TABLE_NAME = "goods";
        public static final String SHOP_ID = "shopid";
        public static final String GOODS_ID = "goodsid";
        public static final String IMAGE = "image";
        public static final String NAME = "name";
        public static final String MONTH_NUM = "monthnum";
        public static final String QUOTA = "quota";
        public static final String YPRICE = "yprice";
        public static final String PRICE = "price";

    }
}

/*
 * Contract with one method, which Dao implements to release its connection.
 */
package com.bravafen.fyh.db;

public interface IDao {

    /**
     * 关闭数据库连接
     */
    void closeDb();
}

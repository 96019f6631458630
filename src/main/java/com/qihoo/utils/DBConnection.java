/*
 * Wraps one static JDBC connection: connect opens it, insert and query run SQL text over it, and
 * close releases it. Every method reports failure on standard error instead of throwing. Callers
 * therefore tell failure apart by a -1 count, or by an empty row list that a query with no rows
 * also gives.
 */
package com.qihoo.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库连接（MariaDB，JDBC），供ndb参数把扫描结果写入数据库。一次只持有一个连接。
 */
public class DBConnection {
	private static Connection conn = null;

	/**
	 * @param host host:port/database，例如 127.0.0.1:3306/test（见resource.properties）
	 */
	public static void connect(String host, String user, String pwd) {
		try {
			conn = DriverManager.getConnection("jdbc:mariadb://" + host, user, pwd);
		} catch (SQLException e) {
			// Reset so later calls report "not connected" instead of using a stale connection.
			conn = null;
			Q.printlnErr("连接数据库失败：" + e.getMessage());
		}
	}

	/**
	 * 执行insert等更新语句，返回写入的行数，失败返回-1。
	 */
	public static int insert(String sql) {
		if (conn == null) {
			Q.printlnErr("数据库未连接");
			return -1;
		}
		// try-with-resources closes the statement on each call; the SQL string is executed exactly
		// as given.
		try (Statement st = conn.createStatement()) {
			return st.executeUpdate(sql);
		} catch (SQLException e) {
			Q.printlnErr("执行SQL失败：" + e.getMessage());
			return -1;
		}
	}

	/**
	 * 执行查询，每行为一个 列名=值 的HashMap；失败时返回空列表。
	 */
	public static List<HashMap<String, String>> query(String sql) {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		if (conn == null) {
			Q.printlnErr("数据库未连接");
			return rows;
		}
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Column labels are the keys, so two columns with the same label keep only the
					// later value; every value is read as a string, and SQL NULL as null.
					row.put(meta.getColumnLabel(i), rs.getString(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			Q.printlnErr("查询失败：" + e.getMessage());
		}
		return rows;
	}

	public static void close() {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
			Q.printlnErr("关闭数据库连接失败：" + e.getMessage());
		}
		// Cleared even when close fails, so the next connect starts fresh.
		conn = null;
	}
}

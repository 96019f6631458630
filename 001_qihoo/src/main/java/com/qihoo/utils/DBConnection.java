package com.qihoo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// SKELETON: to be written (issue 8)
public class DBConnection {
	public static void connect(String host, String user, String pwd) {
	}

	public static int insert(String sql) {
		return -1;
	}

	public static List<HashMap<String, String>> query(String sql) {
		return new ArrayList<HashMap<String, String>>();
	}

	public static void close() {
	}
}

package com.qihoo.utils;

import com.qihoo.redline.error.QiError;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Small shared helpers: emptiness checks, printing, errors and time text.
 */
public class Q {
	/**
	 * Debug mode, switched on by the debug argument. Kept here so that printing does not load the
	 * command classes early.
	 */
	public static boolean DEBUG = false;

	public static void debugPrintln(Object o) {
		if (DEBUG) {
			System.out.println(o);
		}
	}

	public static void print(Object o) {
		System.out.print(o);
	}

	public static void println(Object o) {
		System.out.println(o);
	}

	public static void printlnErr(Object o) {
		System.err.println(o);
	}

	/**
	 * Null, an empty or blank string, an empty array and an empty collection count as empty.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return isEmptyString((String) o);
		}
		if (o instanceof Object[]) {
			return isEmptyArray((Object[]) o);
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		return false;
	}

	public static boolean isEmptyString(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmptyArray(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmptyList(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Digits only, so a "-1" id is not numeric.
	 */
	public static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+");
	}

	public static void throwError(String message) {
		throw new QiError(message);
	}

	public static void throwError(Exception e) {
		throw new QiError(e);
	}

	public static String getSimpleDateFormatString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 12345 ms gives "00:00:12.345".
	 */
	public static String toTimeString(long millis) {
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d.%03d", seconds / 3600, seconds / 60 % 60, seconds % 60, millis % 1000);
	}

	/**
	 * Joins the lines of a text into one line.
	 */
	public static String TrimEnterFromString(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}
}

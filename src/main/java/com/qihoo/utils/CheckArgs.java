/*
 * Reports command-line errors as localized text from the "resource.help" bundle and then ends the
 * JVM. Each report method prints its keyed message to standard error, then calls ShowHelp, which
 * prints the help text and exits, so none of them return to their caller.
 */
package com.qihoo.utils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.ResourceBundle;

public class CheckArgs {

	/**
	 * Resolved once, when the class is initialized, for whatever default locale is set at that
	 * moment; later locale changes do not affect it.
	 */
	static ResourceBundle bundle = ResourceBundle.getBundle("resource.help",
			Locale.getDefault());

	public static void ShowHelp() {
		final String showText = "helpstring";
		String helpString = bundle.getString(showText);
		String getString = null;
		try {
			// Encodes the text with the platform default charset and decodes those bytes as UTF-8;
			// if that throws, getString stays null and "null" is printed.
			getString = new String(helpString.getBytes(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.err.println(getString);
		// Exits with status 0 even when reached from an error report.
		System.exit(0);
	}

	public static void reportSaveDirNull() {
		final String showText = "reportsavedir_null";
		System.err.println(bundle.getString(showText));
		ShowHelp();
	}

	public static void reportSaveDirNotExits() {
		final String showText = "reportsavedir_notexits";
		System.err.println(bundle.getString(showText));
		ShowHelp();
	}

	public static void scanSrcDirNull() {
		final String showText = "scansrcdir_null";
		System.err.println(bundle.getString(showText));
		ShowHelp();
	}

	public static void scanSrcDirNotExits() {
		final String showText = "scansrcdir_notexits";
		System.err.println(bundle.getString(showText));
		ShowHelp();
	}

	public static void configNotExits() {
		final String showText = "config_notexits";
		System.err.println(bundle.getString(showText));
		ShowHelp();
	}
}

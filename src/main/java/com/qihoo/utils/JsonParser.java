/*
 * Writes a Gson JsonObject's compact toString form to a file as UTF-8, replacing any existing
 * content. Errors are only printed, so callers cannot tell whether the write succeeded.
 */
package com.qihoo.utils;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class JsonParser {
	public static void createJson(String path, JsonObject detail) {
		File file = new File(path);
		String jsonStr = detail.toString();
		PrintWriter writer = null;
		try {
			// Creates or truncates the file; a missing parent directory raises
			// FileNotFoundException.
			writer = new PrintWriter(file, "utf-8");
			writer.print(jsonStr);
			writer.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}

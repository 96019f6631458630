/*
 * Walks an Android source tree on disk. Recursive scans collect manifest, Java/Kotlin, class and
 * jar paths and per-file line counts into static lists, and two helpers cut the last dot-separated
 * piece from a name. Each scanner calls listFiles, recurses into subdirectories and matches plain
 * files by suffix or name. It returns the same shared list it appended to, so results of recursive
 * calls need not be captured. getXmlPath clears xmlListFiles before driving researchfile, while
 * judgIsExist looks only at the top level of one folder and rebuilds its path with '/' separators.
 */
package com.qihoo.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

/**
 * The result lists here are static and appended to, so each scan adds to what earlier calls
 * collected in the same process; only getXmlPath starts its list anew.
 */
public class AndroidUtil {
	/**
	 * Used only by researchfile, to log each manifest it finds.
	 */
	private static Logger logger = LogManager.getLogger();

	/**
	 * Absolute paths of .class files, appended by researchClassFile.
	 */
	static List<String> classStrings = new ArrayList<String>();
	/**
	 * Paths of .jar files that opened as zip archives, appended by researchJarFile.
	 */
	static List<String> jarStrings = new ArrayList<String>();
	/**
	 * Absolute .java paths (not .kt), appended by researchJavaPath.
	 */
	static List<String> javaListStrings = new ArrayList<String>();
	/**
	 * .java and .kt File objects appended by researchJavaFile; public, so other classes read it
	 * directly.
	 */
	public static List<File> javaListFiles = new ArrayList<File>();
	/**
	 * One line count per .java or .kt file in visit order, appended by getJavaFileLineNum; counts
	 * are not paired with file names.
	 */
	static List<Integer> javaLines = new ArrayList<Integer>();

	static File xmlfile = null;
	static boolean flagResarch = true;
	/**
	 * Manifest files found by researchfile; getXmlPath clears it before each search.
	 */
	public static List<File> xmlListFiles = new ArrayList<File>();

	private static AndroidUtil instance = null;

	private AndroidUtil() {
	}

	public AndroidUtil getInstance() {
		if (instance == null) {
			return new AndroidUtil();
		}
		return instance;
	}

	/**
	 * 功    能：获取字符串按点分割后的最后一段
	 */
	public static String getSubstract(String str) {
		// Only null and "" are rejected here, so a blank string such as "  " passes, unlike in
		// getLastSub.
		if (str == null || str.equals("")) {
			throw new RuntimeException("请输入正确的字符串...");
		}
		String sub = null;
		try {
			String[] subString = str.split("\\.");
			// "com.a.Ssl" splits into ["com","a","Ssl"] and gives "Ssl", and text without dots
			// comes back whole. "." splits into an empty array, so the index is -1, the exception
			// is caught and null is returned.
			sub = subString[subString.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sub;
	}

	/**
	 * 功    能：获取完整包名的最后字符串 
	 */
	public static String getLastSub(String str) {
		String sub = null;
		// Q.isEmpty also treats whitespace-only text as empty, so "  " throws here.
		if (Q.isEmpty(str)) {
			throw new RuntimeException("请输入正确的字符串...");
		}
		try {
			String[] subString = str.split("\\.");
			sub = subString[subString.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sub;
	}

	/**
	 * 功    能：检查目录下是否存在AndroidManifest.xml，存在则返回其路径
	 */
	public static String judgIsExist(String ScanSrcDir) {
		String subtractString = "";
		boolean flag = false;
		try {
			File file = new File(ScanSrcDir);
			String[] fileStrings = file.list();
			// This runs before the isDirectory check. For a missing path or a plain file, list()
			// gives null, this line throws, and the catch below returns null.
			int length = fileStrings.length;
			if (file.isDirectory()) {
				for (int i = 0; i < length; i++) {
					// Exact, case-sensitive match on a direct child; subfolders are not searched.
					if (fileStrings[i].equals("AndroidManifest.xml")) {
						flag = true;
						break;
					}
				}
			}
			if (flag) {
				// Splits on one backslash (escaped for both Java and regex). A path written with
				// '/' stays one piece and just gains a trailing '/'.
				String[] subtract = ScanSrcDir.split("\\\\");

				// "C:\proj\app" becomes ["C:","proj","app"], then "C:/proj/app/", and the result
				// is "C:/proj/app/AndroidManifest.xml"; a trailing backslash gives the same result
				// because split drops trailing empty pieces.
				for (int i = 0; i < subtract.length; i++) {
					subtract[i] = subtract[i] + '/';
					subtractString += subtract[i]; // Linux.
				}
				return subtractString + "AndroidManifest.xml";
			} else {
				return null;
			}

		} catch (Exception e) {
			// Prints without a newline and falls through to return null.
			Q.print("There is no AndroidManifest.xml in project dir.");
		}
		return null;
	}

	/**
	 * 功    能：获取AndroidManifest.xml文件的路径 
	 */
	public static List<File> getXmlPath(String ScanSrcDir) {
		File file = new File(ScanSrcDir);
		// Cleared so each call returns only this search's manifests; the returned list is the
		// shared field itself, so a later call also changes the list an earlier caller holds.
		xmlListFiles.clear();
		try {
			researchfile(file);
		} catch (StopMsgException e) {

		}
		return xmlListFiles;

	}

	/**
	 * 功    能： 递归查找目录AndroidManifest.xml文件的路径 
	 */
	public static void researchfile(File file) {
		// Any file whose path ends with the name matches, e.g. "MyAndroidManifest.xml". The
		// package is not checked.
		if (file.isDirectory()) {
			// listFiles gives null when a directory cannot be read; such directories are skipped.
			File[] filearry = file.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					researchfile(f);
				}
			}
		} else {
			if (file.getAbsolutePath().endsWith("AndroidManifest.xml")) {

				// 不验证包名是否匹配
				xmlListFiles.add(file);
				logger.info("AndroidManifest.xml文件的目录为:" + file.getAbsoluteFile());
			}
		}
		return;

	}

	/**
	 * 功    能： 验证AndroidManifest.xml 包名com.qihoo360.mobilesafe
	 */
	private static boolean CheckManifest(File xmlFile) {
		try {
			final String pkgExpectedValue = "com.qihoo360.mobilesafe";
			// false means the path is opened from disk rather than from the classpath; any load
			// failure ends in the catch below and becomes false.
			XmlParser xmlManifest = new XmlParser(xmlFile.toString(), false);
			Node rootNode = xmlManifest.getRootNode();
			if (rootNode == null)
				return false;
			// A missing package attribute gives null, and calling equalsIgnoreCase on it throws,
			// which the catch also turns into false.
			String packageString = XmlParser.getNodeAttributeValue(rootNode,
					"package");
			// pkg不是预期的包名,则返回失败
			if (!packageString.equalsIgnoreCase(pkgExpectedValue))
				return false;

			return true;
		} catch (Exception ignore) {
			/*
			 * 既然是检验，如果抛出异常表示失败
			 */
		}
		return false;
	}

	// 抛出消息异常
	@SuppressWarnings("serial")
	static class StopMsgException extends RuntimeException {
	}

	/**
	 * Matches names case-insensitively and appends to the caller's list, which is also returned. A
	 * plain file passed in is tested itself.
	 */
	public static List<File> getFilePath(File ScanSrcDir, String fileString,
			List<File> files) {
		if (ScanSrcDir.isDirectory()) {
			File[] filearry = ScanSrcDir.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					if (f.isDirectory()) {
						// The recursive call fills the same list, so its return value is not
						// needed.
						getFilePath(f, fileString, files);
					}
					// Case-insensitive, so "androidmanifest.xml" finds "AndroidManifest.xml".
					if (f.isFile() && f.getName().equalsIgnoreCase(fileString)) {
						files.add(f.getAbsoluteFile());
					}
				}
			}
		}
		if (ScanSrcDir.isFile()
				&& ScanSrcDir.getName().equalsIgnoreCase(fileString)) {
			files.add(ScanSrcDir.getAbsoluteFile());
		}
		return files;
	}

	/**
	 * 功    能： 递归查找目录Java文件的路径 
	 */
	public static List<File> researchJavaFile(File file) {
		if (file.isDirectory()) {
			File[] filearry = file.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					if (f.isDirectory()) {
						researchJavaFile(f);
					}
					// Tested on the full path, so suffix case matters: "A.JAVA" is not taken.
					if (f.isFile() && (f.getAbsolutePath().endsWith(".java") || f.getAbsolutePath().endsWith(".kt"))) {
						javaListFiles.add(f);
					}
				}
			}
		}
		// Lets a single source file be passed as the root instead of a directory.
		if (file.isFile()
				&& (file.getAbsolutePath().endsWith(".java") || file
						.getAbsolutePath().endsWith(".kt"))) {
			javaListFiles.add(file);
		}
		return javaListFiles;
	}

	/**
	 * 功    能： 递归查找目录Java文件的路径
	 */
	public static List<String> researchJavaPath(File file) {

		if (file.isDirectory()) {
			File[] filearry = file.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					if (f.isDirectory()) {
						researchJavaPath(f);
					}
					// Only .java, unlike researchJavaFile, which also takes .kt.
					if (f.isFile()
							&& f.getAbsoluteFile().toString().endsWith(".java")) {
						javaListStrings.add(f.getAbsoluteFile().toString());
					}
				}
			}
		}
		if (file.isFile()
				&& file.getAbsoluteFile().toString().endsWith(".java")) {
			javaListStrings.add(file.getAbsoluteFile().toString());
		}

		return javaListStrings;
	}

	/**
	 * 功    能： 递归查找目录class文件的路径
	 */
	public static List<String> researchClassFile(File file) {
		if (file.isDirectory()) {
			File[] filearry = file.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					if (f.isDirectory()) {
						researchClassFile(f);
					}
					if (f.isFile()
							&& (f.getAbsoluteFile().toString().endsWith(".class"))) {
						classStrings.add(f.getAbsoluteFile().toString());
					}
				}
			}
		}
		if (file.isFile()
				&& file.getAbsoluteFile().toString().endsWith(".class")) {
			classStrings.add(file.getAbsoluteFile().toString());
		}
		return classStrings;
	}

	/**
	 * 功    能： 递归查找目录jar文件的路径
	 */
	public static List<String> researchJarFile(File file) {
		ZipFile zf = null;
		if (file.isDirectory()) {
			File[] filearry = file.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					if (f.isDirectory()) {
						researchJarFile(f);
					}
					if (f.isFile() && f.getAbsolutePath().endsWith(".jar")) {
						try {
							// Opening the file as a zip archive is the test that it is a readable
							// jar. The archive is closed again in finally, and the path is
							// recorded only if opening succeeded.
							zf = new ZipFile(f);
						} catch (Exception e) {
							// Only this file is skipped; the remaining entries of this directory
							// are still searched.
							continue;
						} finally {
							if (zf != null) {
								try {
									zf.close();
									zf = null;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						jarStrings.add(f.getAbsolutePath());
					}
				}
			}
		}
		if (file.isFile() && file.getAbsolutePath().endsWith(".jar")) {
			try {
				zf = new ZipFile(file);
			} catch (Exception e) {
				// A single jar passed as the root that cannot be opened makes this call return
				// null rather than the list.
				return null;
			} finally {
				if (zf != null) {
					try {
						zf.close();
						zf = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			jarStrings.add(file.getAbsolutePath());
		}
		return jarStrings;
	}

	/**
	 * 功    能： 计算Java文件的行数
	 */
	public static List<Integer> getJavaFileLineNum(File file)
			throws IOException {

		if (file.isDirectory()) {
			File[] filearry = file.listFiles();
			if (filearry != null && filearry.length > 0) {
				for (File f : filearry) {
					if (f.isDirectory()) {
						getJavaFileLineNum(f);
					}
					// The .java test uses the full path and the .kt test the bare name; both are
					// case-sensitive.
					if (f.isFile()
							&& (f.getAbsoluteFile().toString().endsWith(".java")||f.getName().endsWith(".kt"))) {
						javaLines.add(ReadJavaLine(f));
					}
				}
			}
		}
		if (file.isFile()
				&& (file.getAbsoluteFile().toString().endsWith(".java")||file.getName().endsWith(".kt"))) {
			javaLines.add(ReadJavaLine(file));
		}
		return javaLines;
	}

	/**
	 * 功    能： 逐行读取Java文件计算行数
	 */
	private static int ReadJavaLine(File f) throws IOException {
		int fileLine = 0;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			// Counts readLine results, so "a\nb" and "a\nb\n" both give 2 and an empty file gives
			// 0. A read error is swallowed by the catch, and the count reached so far is returned.
			while (br.readLine() != null) {
				fileLine++;
			}
		} catch (Exception e) {
		} finally {
			if (fr != null) {
				fr.close();
			}
			if (br != null) {
				br.close();
			}
		}
		return fileLine;

	}
}

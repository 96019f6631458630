package com.qihoo.redline.cpd;

/**
 * One place of a duplication: the file and the line the copy starts on.
 */
public class CpdFile {
	public String startLine;
	public String filePath;
}

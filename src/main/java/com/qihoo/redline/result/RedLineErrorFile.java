/*
 * Holds one file that a scan tool reported as an error, with the tool's name.
 */
package com.qihoo.redline.result;

public class RedLineErrorFile {
	public String programe;
	public String file;
}

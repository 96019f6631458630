package com.qihoo.redline.findbugs;

// SKELETON: to be written (issue 5)
public class FindBugsCommand {
	public static void run(String scanSrcDir, String findBugsReportPath, String pmdXmlReportPath, String filterPath) {
	}
}

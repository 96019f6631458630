/*
 * Checks that a command-line scan leaves the scripts, stylesheets and images next to its HTML
 * pages, and that every js/ or css/ path a page loads points to a file there. The test writes a
 * one-class source folder, runs Cli with -nocpd, and then checks the output folder.
 */
package com.qihoo.redline.command;

import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportResourcesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Paths relative to reportSaveDir; each one must exist with a length above zero after the
	 * scan.
	 */
	private static final String[] FILES = { "js/bootstrap.min.js", "js/dataTables.bootstrap.min.js",
			"js/jquery-2.2.3.min.js", "js/jquery.dataTables.min.js", "js/Chart.min.js", "css/AdminLTE.min.css",
			"css/bootstrap.min.css", "css/dataTables.bootstrap.css", "css/jquery.dataTables.css",
			"css/details_close.png", "css/details_open.png", "css/feedback.gif", "css/ThreeIcon.png",
			"css/sort_asc.png", "css/sort_desc.png", "css/sort_both.png", "css/sort_asc_disabled.png",
			"css/sort_desc_disabled.png" };

	/** After a scan every file CopyRes copies is beside the report, and so is every one the pages load. */
	@Test
	public void scanCopiesScriptsStylesAndImages() throws Exception {
		File src = tmp.newFolder("src");
		File out = tmp.newFolder("out");
		Cli.write(src, "A.java", "public class A {\n}\n");
		assertTrue(Cli.run("scanSrcDir=" + src, "reportSaveDir=" + out, "-nocpd").contains("All Done!"));
		for (String name : FILES) {
			assertTrue(name, new File(out, name).length() > 0);
		}
		for (File page : out.listFiles((d, n) -> n.endsWith(".html"))) {
			// Captures a js/ or css/ path after src= or href=, with or without an opening quote,
			// up to a quote or a closing parenthesis; for example href="css/bootstrap.min.css"
			// yields css/bootstrap.min.css.
			Matcher m = Pattern.compile("(?:src|href)=\"?((?:js|css)/[^\")]+)").matcher(Cli.read(page));
			int n = 0;
			for (; m.find(); n++) {
				assertTrue(m.group(1), new File(out, m.group(1)).isFile());
			}
			// Without this check, a page whose links the pattern never matches would pass without
			// testing anything.
			assertTrue(n > 0);
		}
	}
}

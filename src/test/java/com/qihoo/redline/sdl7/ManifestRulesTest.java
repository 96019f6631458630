/*
 * Tests the Android manifest rules run by scan type 4. BAD and GOOD place one element on each line
 * so that reported end lines can be compared. scan writes a manifest and one Java file under
 * app/src/main and runs the given scanTypes, and reported turns testReport.xml into rule name →
 * sorted end lines. exportedBranchesAndLimit calls eight rule checks directly against a fresh
 * report file to test branch cases without a full scan.
 */
package com.qihoo.redline.sdl7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

public class ManifestRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.ex\">\n";
	/**
	 * An intent-filter with the BROWSABLE category, which counts as exporting a component that has
	 * no exported attribute.
	 */
	private static final String BROWSABLE = "<intent-filter><category android:name=\"android.intent.category.BROWSABLE\" /></intent-filter>";

	/** One element a line: line 3 the permission, 4 the application, 5.. the components. */
	private static final String BAD = HEAD
			+ "<permission android:name=\"com.ex.P\" />\n"
			+ "<application android:debuggable=\"true\">\n"
			+ "<receiver android:name=\".R\" android:exported=\"true\" />\n"
			+ "<receiver android:name=\".Off\" android:exported=\"false\" />\n"
			+ "<provider android:name=\".F\" android:authorities=\"com.ex.f\" android:exported=\"true\" />\n"
			+ "<activity android:name=\".Web\">" + BROWSABLE + "</activity>\n"
			+ "<activity android:name=\".SettingsPreferenceActivity\" android:exported=\"true\" />\n"
			+ exportedActivities(4, "android:permission=\"com.ex.P\"")
			+ "</application></manifest>\n";

	/**
	 * The same kinds of components with their protections in place (signature protection level,
	 * allowBackup false, no exported="true"), so cleanManifestHasNoViolation expects an empty map.
	 */
	private static final String GOOD = HEAD
			+ "<permission android:name=\"com.ex.P\" android:protectionLevel=\"signature\" />\n"
			+ "<application android:allowBackup=\"false\">\n"
			+ "<receiver android:name=\".R\" />\n"
			+ "<provider android:name=\".F\" android:authorities=\"com.ex.f\" />\n"
			+ "<activity android:name=\".SettingsPreferenceActivity\" />\n"
			+ "<activity android:name=\".Web\" android:exported=\"false\">" + BROWSABLE + "</activity>\n"
			+ "</application></manifest>\n";

	/**
	 * One exported activity per line, named .A0 up to .A(n-1), each carrying attr; for example n=4
	 * gives four lines.
	 */
	private static String exportedActivities(int n, String attr) {
		String s = "";
		for (int i = 0; i < n; i++) {
			s += "<activity android:name=\".A" + i + "\" android:exported=\"true\" " + attr + " />\n";
		}
		return s;
	}

	@Test
	public void typeFourReportsEachManifestHitOnceWithItsLine() throws Exception {
		File out = scan(BAD, "4");
		assertEquals("{ActivityExportedOverMuchRule=[8, 9, 10, 11, 12, 13], AllowBackupRule=[4],"
				+ " BroadcastReceiverExportedTrueRule=[5], CheckIntentParseUriRule=[8],"
				+ " DDosBlockRule=[5, 7, 8, 9], DebuggableRule=[4], FragmentRule=[9],"
				+ " OpenFileRule=[7], ProtectionLevelRule=[3]}", reported(out).toString());
		for (String page : new String[] { "testReport.html", "testReport_en_US.html", "testReport.json" }) {
			assertTrue(page, Cli.read(new File(out, page)).contains("AndroidManifest.xml"));
		}
		// the English page takes the English catalogue's texts for every manifest rule
		assertTrue(Cli.read(new File(out, "testReport_en_US.html")).contains("Permission abuse"));
	}

	@Test
	public void cleanManifestHasNoViolation() throws Exception {
		assertEquals("{}", reported(scan(GOOD, "4")).toString());
	}

	@Test
	public void ruleLevelTypeRunsOnlyThatRuleAndOtherTypesNone() throws Exception {
		// 4-3 names a single rule, so only the receiver hit remains; types without 4 report
		// nothing from the manifest.
		assertEquals("{BroadcastReceiverExportedTrueRule=[5]}", reported(scan(BAD, "4-3")).toString());
		File out = scan(BAD, "1+3");
		assertFalse(Cli.read(new File(out, "testReport.xml")).contains("AndroidManifest"));
	}

	/** exported="false" wins over an intent-filter; an intent-filter alone exports; the limit itself is not too many. */
	@Test
	public void exportedBranchesAndLimit() throws Exception {
		File manifest = Cli.write(tmp.newFolder(), "AndroidManifest.xml", HEAD
				+ "<application android:allowBackup=\"false\" android:debuggable=\"false\">\n"
				+ "<activity android:name=\".Web\" android:exported=\"false\">" + BROWSABLE + "</activity>\n"
				+ "<receiver android:name=\".R\"><intent-filter /></receiver>\n"
				+ "<service android:name=\".S\" android:exported=\"true\" android:permission=\"com.ex.P\" />\n"
				+ "<provider android:name=\".F\" android:authorities=\"com.ex.f\" />\n"
				+ "<activity android:name=\".XPreferenceActivity\" />\n"
				+ exportedActivities(ActivityExportedOverMuchRule.MAX_EXPORTED_ACTIVITIES, "android:permission=\"com.ex.P\"")
				+ "</application></manifest>\n");
		File report = new File(tmp.getRoot(), "report.xml");
		// Creates an empty report with root redline; the checks get this parser, and the file is
		// re-read below through a new parser.
		XmlParser.createXML(report.toString(), "redline");
		XmlParser xml = new XmlParser(report.toString(), false);
		List<File> files = Collections.singletonList(manifest);
		AllowBackupRule.allowBackupCheck(files, xml);
		DebuggableRule.debuggableCheck(files, xml);
		BroadcastReceiverExportedTrueRule.checkExportedTrue(files, xml);
		ActivityExportedOverMuchRule.CheckExportedNum(files, xml);
		DDosBlockRule.checkExported(files, xml);
		OverrideOpenFileRule.CheckOpenFile(files, xml);
		IntentParseUriRule.CheckCondition(files, xml);
		FragmentRule.CheckFragmentNum(files, xml);
		List<String> hits = new ArrayList<String>();
		for (Node v : new XmlParser(report.toString(), false).getAllNodesFromRoot("violation")) {
			// Each hit is recorded as rule@endline, in document order.
			hits.add(XmlParser.getNodeAttributeValue(v, "rule") + "@" + XmlParser.getNodeAttributeValue(v, "endline"));
		}
		assertEquals("[BroadcastReceiverExportedTrueRule@5, DDosBlockRule@5]", hits.toString());
	}

	/** Scans a folder holding the manifest and one Java file; returns the report folder. */
	private File scan(String manifest, String types) throws Exception {
		File src = tmp.newFolder();
		File out = tmp.newFolder();
		Cli.write(src, "app/src/main/AndroidManifest.xml", manifest);
		Cli.write(src, "app/src/main/java/com/ex/Main.java",
				"package com.ex;\n\npublic class Main {\n\tint size(String[] a) {\n\t\treturn a.length;\n\t}\n}\n");
		// The log is not checked; callers read the report files in out.
		Cli.run("scanSrcDir=" + src, "reportSaveDir=" + out, "scanTypes=" + types);
		return out;
	}

	/** Rule name to the sorted end lines of its errors in testReport.xml. */
	private static Map<String, List<Integer>> reported(File out) {
		// The TreeMap sorts rule names, and the lines are sorted too, so toString gives a stable
		// string to compare.
		Map<String, List<Integer>> map = new TreeMap<String, List<Integer>>();
		XmlParser xml = new XmlParser(new File(out, "testReport.xml").toString(), false);
		for (Node violation : xml.getAllNodesFromRoot("violation")) {
			List<Integer> lines = new ArrayList<Integer>();
			for (Node error : XmlParser.getChildrenNodes(violation, "error")) {
				lines.add(Integer.valueOf(XmlParser.getNodeAttributeValue(error, "endline")));
			}
			Collections.sort(lines);
			map.put(XmlParser.getNodeAttributeValue(violation, "rulename"), lines);
		}
		return map;
	}
}

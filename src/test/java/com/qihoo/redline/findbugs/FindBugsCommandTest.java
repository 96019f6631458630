/*
 * Checks the bytecode bug-pattern part of a scan. scan writes Np and Concat into two packages, can
 * compile them in place, runs the program with key=value arguments and returns testReport.xml.
 * config copies the bundled configuration with extra entries and returns a config= argument. The
 * tests cover which patterns scan types 5 and 6 select, filterRule and filterFile, the XML, both
 * HTML pages and the JSON, the raw findbugs XML in java.io.tmpdir, and a folder that has no class
 * files.
 */
package com.qihoo.redline.findbugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Np.java dereferences a value that is null on some path (line 9), and its toString returns null, a
 * pattern the catalogue does not list; Concat.java joins strings with + in a loop (line 7).
 */
public class FindBugsCommandTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String NP = "package com.a;\n\npublic class Np {\n\tpublic int len(boolean flag) {\n"
			+ "\t\tString s = null;\n\t\tif (flag) {\n\t\t\ts = \"abc\";\n\t\t}\n\t\treturn s.length();\n\t}\n\n"
			+ "\tpublic String toString() {\n\t\treturn null;\n\t}\n}\n";
	private static final String CONCAT = "package com.b;\n\npublic class Concat {\n"
			+ "\tpublic String join(String[] parts) {\n\t\tString all = \"\";\n\t\tfor (String part : parts) {\n"
			+ "\t\t\tall = all + part;\n\t\t}\n\t\treturn all;\n\t}\n}\n";
	/**
	 * Attribute fragments that mark each pattern's violation element in testReport.xml.
	 */
	private static final String NP_XML = "rulename=\"NP_NULL_ON_SOME_PATH\"";
	private static final String SBSC_XML = "rulename=\"SBSC_USE_STRINGBUFFER_CONCATENATION\"";

	private String stamp;
	private File out;

	/** Writes the two sources (compiled with -g when classes is set), scans them, returns testReport.xml. */
	private String scan(boolean classes, String... extra) throws Exception {
		File src = tmp.newFolder();
		out = tmp.newFolder();
		// a new stamp each scan: the filter file named by it is reused when it already exists
		stamp = String.valueOf(System.nanoTime());
		File np = Cli.write(src, "com/a/Np.java", NP);
		File concat = Cli.write(src, "com/b/Concat.java", CONCAT);
		if (classes) {
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", np.getPath(), concat.getPath()));
		}
		String[] args = new String[3 + extra.length];
		args[0] = "scanSrcDir=" + src;
		args[1] = "reportSaveDir=" + out;
		args[2] = "timeStamp=" + stamp;
		System.arraycopy(extra, 0, args, 3, extra.length);
		String log = Cli.run(args);
		assertTrue(log, log.contains("All Done!"));
		return Cli.read(new File(out, "testReport.xml"));
	}

	/** A configuration file: the bundled one with these entries added to args. */
	private String config(String entries) throws Exception {
		String conf;
		try (InputStream in = getClass().getResourceAsStream("/xml/RedLineConfiguration.xml")) {
			conf = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Returns a config= argument; nanoTime in the file name stops two configurations in one
		// test from overwriting each other.
		return "config=" + Cli.write(tmp.getRoot(), "conf" + System.nanoTime() + ".xml", conf.replace("</args>", entries + "</args>"));
	}

	@Test
	public void typesFiveAndSixReportBothBugsInEveryReport() throws Exception {
		String xml = scan(true, "scanTypes=1+3+5+6");
		assertTrue(xml, xml.matches("(?s).*" + NP_XML + "[^>]*><error beginline=\"9\" class=\"com.a.Np\".*"));
		assertTrue(xml, xml.matches("(?s).*" + SBSC_XML + "[^>]*><error beginline=\"7\" class=\"com.b.Concat\".*"));
		for (String page : new String[] { "testReport.html", "testReport_en_US.html" }) {
			String html = Cli.read(new File(out, page));
			assertTrue(page, html.matches("(?s).*>NP_NULL_ON_SOME_PATH<.*?com/a/Np\\.java.*?'ErrorLine'>9<.*"));
			assertTrue(page, html.matches("(?s).*>SBSC_USE_STRINGBUFFER_CONCATENATION<.*?com/b/Concat\\.java.*?'ErrorLine'>7<.*"));
			// a pattern outside the catalogue still gets its row
			assertTrue(page, html.matches("(?s).*>NP_TOSTRING_COULD_RETURN_NULL<.*?com/a/Np\\.java.*?'ErrorLine'>13<.*"));
		}
		String json = Cli.read(new File(out, "testReport.json"));
		// The JSON carries the catalogue's Chinese type and rule names instead of the pattern
		// codes.
		assertTrue(json, json.contains("\"classname\":\"Np\",\"type\":\"空指针异常\""));
		assertTrue(json, json.matches("(?s).*\"rulename\":\"可能的空指针引用\"[^}]*\"beginline\":\"9\".*"));
		assertTrue(json, json.matches("(?s).*\"rulename\":\"循环中用\\+拼接字符串\"[^}]*\"beginline\":\"7\".*"));
		// The raw report named by the stamp is read and then deleted, because it is written
		// outside the TemporaryFolder.
		File report = new File(System.getProperty("java.io.tmpdir"), "findbugs_" + stamp + ".xml");
		String fb = Cli.read(report);
		report.delete();
		assertTrue(fb, fb.contains("type=\"NP_NULL_ON_SOME_PATH\"") && fb.contains("type=\"SBSC_USE_STRINGBUFFER_CONCATENATION\""));
	}

	@Test
	public void withoutFiveOrSixThatKindIsLeftOut() throws Exception {
		// Dropping 5 loses only the null-path pattern and dropping 6 loses only the concatenation
		// pattern, so each type selects one of the two kinds.
		String xml = scan(true, "scanTypes=1+3+6");
		assertFalse(xml, xml.contains(NP_XML));
		assertTrue(xml, xml.contains(SBSC_XML));
		xml = scan(true, "scanTypes=1+3+5");
		assertTrue(xml, xml.contains(NP_XML));
		assertFalse(xml, xml.contains(SBSC_XML));
	}

	@Test
	public void filterRuleDropsThatPattern() throws Exception {
		String xml = scan(true, config("<filterRule ruleName=\"SBSC_USE_STRINGBUFFER_CONCATENATION\"/>"));
		assertTrue(xml, xml.contains(NP_XML));
		assertFalse(xml, xml.contains(SBSC_XML));
	}

	@Test
	public void filterFileDropsTheBugsOfAFileAndOfAPackage() throws Exception {
		// One entry matches by file name and the other by path prefix; together they remove both
		// files' bugs.
		String xml = scan(true, config("<filterFile Name=\"Np.java\"/><filterFile Name=\"com/b/\"/>"));
		assertFalse(xml, xml.contains(NP_XML));
		assertFalse(xml, xml.contains(SBSC_XML));
	}

	@Test
	public void folderWithoutClassFilesScansAsBefore() throws Exception {
		String xml = scan(false, "scanTypes=1+3+5+6");
		// Both sources are still counted, but with no class files there are no bug patterns and no
		// raw report.
		assertTrue(xml, xml.contains("<filenum>2</filenum>"));
		assertFalse(xml, xml.contains(NP_XML) || xml.contains(SBSC_XML));
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "findbugs_" + stamp + ".xml").exists());
	}
}

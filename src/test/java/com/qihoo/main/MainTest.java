/*
 * Runs the command-line program in a separate JVM through Cli against a temporary tree of six Java
 * sources, one of which does not parse. It checks the printed messages and the written reports.
 * makeSources builds the tree once for the class, and each scan writes into its own fresh folder,
 * so tests do not read each other's reports. violations extracts "Rule File:line" entries from an
 * XML report, and the tests assert which entries are present and absent.
 */
package com.qihoo.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line program, run as a user runs it, on a small source tree.
 */
public class MainTest {
	/**
	 * As a ClassRule the folder exists for the whole class and is deleted afterwards, so src is
	 * shared by every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File src;

	@BeforeClass
	public static void makeSources() throws Exception {
		src = tmp.newFolder("src");
		// The report test expects hits at the AllowAllHostnameVerifier call and at verify of the
		// anonymous verifier, but not at its toString.
		Cli.write(src, "com/a/Ssl.java", "package com.a;\n\nimport javax.net.ssl.HttpsURLConnection;\n\npublic class Ssl {\n"
				+ "    void open(HttpsURLConnection conn) {\n        conn.setHostnameVerifier(new AllowAllHostnameVerifier());\n    }\n\n"
				+ "    void trustAll(HttpsURLConnection conn) {\n        conn.setHostnameVerifier(new HostnameVerifier() {\n"
				+ "            public String toString() {\n                return \"all\";\n            }\n\n"
				+ "            public boolean verify(String host, javax.net.ssl.SSLSession session) {\n                return true;\n            }\n"
				+ "        });\n    }\n}\n");
		// Both risky settings sit in one method; the hit is expected at the method declaration,
		// not at the calls.
		Cli.write(src, "com/a/Web.java", "package com.a;\n\npublic class Web {\n    void setup(android.webkit.WebView webView) {\n"
				+ "        webView.getSettings().setAllowFileAccessFromFileURLs(true);\n"
				+ "        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);\n    }\n}\n");
		// The direct a[i] and the call that passes an unchecked n into get are each expected under
		// a separate rule.
		Cli.write(src, "com/a/Arr.java", "package com.a;\n\npublic class Arr {\n    int get(int[] a, int i) {\n        return a[i];\n    }\n\n"
				+ "    int use(int[] a, int n) {\n        return get(a, n);\n    }\n}\n");
		// Must produce no violations at all.
		Cli.write(src, "com/a/Clean.java", "package com.a;\n\npublic class Clean {\n    int twice(int x) {\n        return x * 2;\n    }\n}\n");
		// Two empty catch blocks; the //nobug marker must suppress only the first one.
		Cli.write(src, "com/a/Quiet.java", "package com.a;\n\npublic class Quiet {\n    void run() {\n        try {\n            Thread.sleep(1);\n"
				+ "        } catch (Exception e) { //nobug\n        }\n        try {\n            Thread.sleep(1);\n"
				+ "        } catch (Exception e) {\n        }\n    }\n}\n");
		// Does not parse; the report is expected to list it by file name while the scan still
		// finishes.
		Cli.write(src, "com/a/Broken.java", "package com.a;\npublic class Broken { void f( { }\n");
	}

	/** rule name -> "file:line" of each reported error in NAME.xml */
	static List<String> violations(File xml) throws Exception {
		List<String> found = new ArrayList<String>();
		// (.*?) without DOTALL means a violation must sit on one line of the report, and beginline
		// must come before file inside it.
		Matcher v = Pattern.compile("<violation [^>]*rulename=\"(\\w+)\"[^>]*>(.*?)</violation>").matcher(Cli.read(xml));
		while (v.find()) {
			Matcher e = Pattern.compile("beginline=\"(\\d+)\"[^>]*file=\"([^\"]+)\"").matcher(v.group(2));
			while (e.find()) {
				// Only the base name is kept, giving entries such as "SSLCheckRule Ssl.java:7".
				found.add(v.group(1) + " " + new File(e.group(2)).getName() + ":" + e.group(1));
			}
		}
		return found;
	}

	@Test
	public void noArgumentsPrintsTheHelp() throws Exception {
		String out = Cli.run();
		assertTrue(out, out.contains("-s或scanSrcDir") && out.contains("java -jar redline-1.4.8.jar -s /home/test/TestCase"));
	}

	@Test
	public void missingOrWrongFoldersPrintTheirMessageThenTheHelp() throws Exception {
		String out = Cli.run("-s=" + src);
		// The missing-argument message must come before the usage text.
		assertTrue(out, out.indexOf("请输入-r或reportSaveDir对应的参数。") >= 0 && out.indexOf("请输入-r") < out.indexOf("-s或scanSrcDir"));
		out = Cli.run("reportSaveDir=" + tmp.getRoot());
		assertTrue(out, out.contains("请输入-s或scanSrcDir对应的参数。"));
		out = Cli.run("scanSrcDir=" + src + "/nothere", "reportSaveDir=" + tmp.getRoot());
		assertTrue(out, out.contains("-s或scanSrcDir对应的参数指向的目录不存在。") && out.contains("【必填项】"));
		out = Cli.run("scanSrcDir=" + src, "reportSaveDir=" + tmp.getRoot() + "/nothere");
		assertTrue(out, out.contains("-r或reportSaveDir对应的参数指向的目录不存在。"));
		// None of the failing runs may reach a finished scan.
		assertFalse(out.contains("All Done!"));
	}

	@Test
	public void keyValueScanWritesEveryReport() throws Exception {
		File out = tmp.newFolder("kv");
		// key=value form; timeStamp, user, task and proj_name appear in the XML as serial_no,
		// submitter, product and project_name.
		String log = Cli.run("scanSrcDir=" + src, "reportSaveDir=" + out, "proj_name=demo", "user=alice", "task=prod", "timeStamp=4242");
		assertTrue(log, log.contains("All Done!"));
		List<String> found = violations(new File(out, "testReport.xml"));
		assertTrue(found.toString(), found.contains("SSLCheckRule Ssl.java:7"));
		// the verify of an anonymous verifier that accepts every host, and none of its other methods
		assertTrue(found.toString(), found.contains("SSLCheckRule Ssl.java:16") && !found.contains("SSLCheckRule Ssl.java:12"));
		assertTrue(found.toString(), found.contains("WebViewFileURLRule Web.java:4"));
		assertTrue(found.toString(), found.contains("ArrayOutOfBoundsRule Arr.java:5"));
		assertTrue(found.toString(), found.contains("ArrayOutOfBoundsArgumentIndexMethodRule Arr.java:9"));
		assertTrue(found.toString(), found.contains("EmptyCatchBlock Quiet.java:11"));
		assertFalse("//nobug line reported", found.contains("EmptyCatchBlock Quiet.java:7"));
		assertFalse(found.toString(), found.toString().contains("Clean.java"));

		String xml = Cli.read(new File(out, "testReport.xml"));
		// Checked as exact text: six files counted, with the unparsable one named in a file
		// element.
		for (String part : new String[] { "<serial_no>4242</serial_no>", "<submitter>alice</submitter>", "<product>prod</product>",
				"<project_name>demo</project_name>", "<filenum>6</filenum>", "<errornum>3</errornum>", "<warningnum>2</warningnum>",
				"<errorfilenum>1</errorfilenum>", "Broken.java</file>" }) {
			assertTrue(part, xml.contains(part));
		}
		String json = Cli.read(new File(out, "testReport.json"));
		// The JSON report names the rule by its display name rather than its class name.
		assertTrue(json, json.contains("\"rulename\":\"SSL证书校验缺失\"") && json.contains("\"user_name\":\"alice\""));
		String zh = Cli.read(new File(out, "testReport.html"));
		String en = Cli.read(new File(out, "testReport_en_US.html"));
		// Each language's HTML page links to the other.
		assertTrue(zh.contains("href=\"testReport_en_US.html\"") && en.contains("href=\"testReport.html\""));
		assertTrue(zh.contains("中间人攻击") && en.contains("Man-in-the-middle attack") && en.contains("alice"));
	}

	@Test
	public void args4jFormAndScanTypesNarrowTheRun() throws Exception {
		File out = tmp.newFolder("a4j");
		// -n sets the report base name, so the files are mine.xml and mine_en_US.html instead of
		// testReport.*.
		String log = Cli.run("-s", src.getPath(), "-r", out.getPath(), "-n", "mine", "-p", "demo");
		assertTrue(log, log.contains("All Done!") && new File(out, "mine_en_US.html").exists());
		assertTrue(violations(new File(out, "mine.xml")).contains("SSLCheckRule Ssl.java:7"));

		File narrow = tmp.newFolder("narrow");
		// rule-level entries alone: rule 2 of type 1 and rule 1 of type 3
		Cli.run("scanSrcDir=" + src, "reportSaveDir=" + narrow, "scanTypes=1-2+3-1", "-nocpd");
		List<String> found = violations(new File(narrow, "testReport.xml"));
		assertTrue(found.toString(), found.contains("WebViewFileURLRule Web.java:4") && found.contains("ArrayOutOfBoundsRule Arr.java:5"));
		// Rules outside the selection must be absent even though they hit in the full run.
		assertFalse(found.toString(), found.toString().contains("SSLCheckRule") || found.toString().contains("EmptyCatchBlock"));
	}

	@Test
	public void configurationFiltersARuleAndAFile() throws Exception {
		File out = tmp.newFolder("conf");
		// The config gives scanTypes and drops one rule by ruleName and one file by Name.
		File conf = Cli.write(tmp.getRoot(), "conf.xml", "<root><args><scanTypes>1+3</scanTypes><filterRule ruleName=\"SSLCheckRule\"/>"
				+ "<filterFile Name=\"Arr.java\"/></args></root>");
		Cli.run("scanSrcDir=" + src, "reportSaveDir=" + out, "config=" + conf, "-nocpd");
		String found = violations(new File(out, "testReport.xml")).toString();
		assertTrue(found, found.contains("WebViewFileURLRule"));
		assertFalse(found, found.contains("SSLCheckRule") || found.contains("Arr.java"));
	}
}

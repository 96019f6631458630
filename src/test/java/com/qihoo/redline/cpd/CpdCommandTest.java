/*
 * Exercises the duplicate-code step of a scan. makeSources writes A and B, which share BLOCK, and
 * an unrelated C. scan builds key=value arguments, and tables runs the program and keeps each HTML
 * page from its duplication table onward. The tests vary the token threshold, a filter file and
 * -nocpd in both argument forms. One test also reads the duplication XML that the run leaves in
 * java.io.tmpdir under the shared stamp.
 */
package com.qihoo.redline.cpd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A.java and B.java share a block of about 120 tokens ending near line 22; C.java shares nothing.
 */
public class CpdCommandTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The shared method has to stay below the 200 tokens used in blockShorterThanTokensIsNotListed
	 * and long enough for a default scan to list it; the row checks also expect it to end on a
	 * line in the twenties.
	 */
	private static final String BLOCK = "\tpublic int compute(int[] v, int limit) {\n\t\tint total = 0;\n"
			+ "\t\tfor (int i = 0; i < v.length; i++) {\n\t\t\tif (v[i] > limit) {\n\t\t\t\ttotal += v[i] * 2;\n"
			+ "\t\t\t} else if (v[i] < 0) {\n\t\t\t\ttotal -= v[i];\n\t\t\t} else {\n\t\t\t\ttotal += v[i];\n\t\t\t}\n\t\t}\n"
			+ "\t\tString text = \"total=\" + total;\n\t\tSystem.out.println(text);\n"
			+ "\t\tfor (int j = 0; j < limit; j++) {\n\t\t\ttotal = total ^ (j << 1);\n\t\t}\n\t\treturn total;\n\t}\n";

	private File src;
	private File out;
	/**
	 * Passed as timeStamp so the XML report can be found as RedLineReport_<stamp>.xml; it is fixed
	 * for the lifetime of each test instance.
	 */
	private final String stamp = String.valueOf(System.nanoTime());

	@Before
	public void makeSources() throws Exception {
		src = tmp.newFolder("src");
		Cli.write(src, "A.java", "public class A {\n\tprivate int a;\n" + BLOCK + "}\n");
		Cli.write(src, "B.java", "public class B {\n\tprivate int b;\n" + BLOCK + "}\n");
		Cli.write(src, "C.java", "public class C {\n\tpublic String name() {\n\t\treturn \"c\";\n\t}\n}\n");
	}

	/** Scans the three files in the key=value form and returns the duplication table of each HTML page. */
	private String[] scan(String... extra) throws Exception {
		// A fresh folder on each call keeps pages from an earlier scan in the same test out of the
		// count.
		out = tmp.newFolder();
		String[] args = new String[3 + extra.length];
		args[0] = "scanSrcDir=" + src;
		args[1] = "reportSaveDir=" + out;
		args[2] = "timeStamp=" + stamp;
		System.arraycopy(extra, 0, args, 3, extra.length);
		return tables(args);
	}

	/** Runs the program with args, which write the reports to out, and returns each page's duplication table. */
	private String[] tables(String... args) throws Exception {
		assertTrue(Cli.run(args).contains("All Done!"));
		// Room for two pages only, so a third HTML page in out would overflow the array.
		String[] tables = new String[2];
		int i = 0;
		for (File page : out.listFiles((d, n) -> n.endsWith(".html"))) {
			String html = Cli.read(page);
			// Cuts off everything before the table so that file names elsewhere on the page cannot
			// satisfy the checks; a page without the table makes indexOf return -1 and substring
			// throw.
			tables[i++] = html.substring(html.indexOf("id=\"cpdtable\""));
		}
		return tables;
	}

	@Test
	public void duplicationIsListedInBothPagesAndTheReport() throws Exception {
		for (String table : scan()) {
			assertTrue(table, table.contains("A.java&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
			assertTrue(table, table.matches("(?s).*A\\.java.*：\\d--2\\d.*B\\.java.*：\\d--2\\d.*"));
			assertFalse(table, table.contains("C.java"));
		}
		File report = new File(System.getProperty("java.io.tmpdir"), "RedLineReport_" + stamp + ".xml");
		String xml = Cli.read(report);
		// The report lies outside the TemporaryFolder, so it is removed here by hand.
		report.delete();
		assertTrue(xml, xml.matches("(?s).*<pmd-cpd><duplication lines=\"\\d+\" tokens=\"\\d+\">"
				+ "<file line=\"\\d\" path=\"[^\"]*A.java\"/><file line=\"\\d\" path=\"[^\"]*B.java\"/>"
				+ "<codefragment>\tpublic int compute.*</codefragment></duplication></pmd-cpd>.*"));
	}

	@Test
	public void blockShorterThanTokensIsNotListed() throws Exception {
		for (String table : scan("tokens=200")) {
			assertFalse(table, table.contains("A.java"));
		}
	}

	@Test
	public void filteredFileLeavesTheDuplicationOut() throws Exception {
		String conf;
		try (InputStream in = getClass().getResourceAsStream("/xml/RedLineConfiguration.xml")) {
			conf = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Adds a filterFile entry for B.java to the bundled configuration; with B filtered out, A
		// has no partner and no row appears.
		File confFile = Cli.write(tmp.getRoot(), "conf.xml", conf.replace("</args>", "<filterFile Name=\"B.java\"/></args>"));
		for (String table : scan("-c=" + confFile)) {
			assertFalse(table, table.contains("A.java"));
		}
	}

	@Test
	public void noCpdLeavesTheTableEmpty() throws Exception {
		for (String table : scan("-nocpd")) {
			assertTrue(table, table.contains("</thead><tbody></tbody>"));
		}
		// the args4j form runs CPD unless -nocpd is true
		out = tmp.newFolder();
		// out is reassigned just before this call because tables lists the pages of whatever
		// folder the field out holds.
		for (String table : tables("-s", src.getPath(), "-r", out.getPath())) {
			assertTrue(table, table.contains("A.java"));
		}
		out = tmp.newFolder();
		for (String table : tables("-s", src.getPath(), "-r", out.getPath(), "-nocpd", "true")) {
			assertTrue(table, table.contains("</thead><tbody></tbody>"));
		}
	}
}

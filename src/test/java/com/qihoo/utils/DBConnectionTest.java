/*
 * Integration tests that run the Cli scanner on a throwaway source tree and check which rows reach
 * a local MariaDB. A class-level setup runs the bundled SQL script statement by statement. Each
 * test tags its run with a per-instance serial, and an after-hook deletes that serial's detail
 * rows and then its summary rows. The query helper binds the serial as its only parameter and is
 * used for both checks and cleanup.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** ndb=1：扫描结果写入本机MariaDB（resource.properties） */
public class DBConnectionTest {
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/test";
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own serial and its
	 * queries and cleanup see only its own rows.
	 */
	private final String serial = "dbtest" + System.nanoTime();

	@BeforeClass
	public static void createTables() throws Exception {
		InputStream in = DBConnectionTest.class.getResourceAsStream("/sql/redline.sql");
		String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement st = c.createStatement()) {
			// Splitting on every semicolon also splits any semicolon inside a literal; blank
			// fragments, such as the one after the final semicolon, are skipped.
			for (String s : sql.split(";")) {
				if (!s.trim().isEmpty()) {
					st.execute(s);
				}
			}
		}
	}

	@After
	public void clean() throws Exception {
		// Detail rows go first because they point at summaries through summary_id, and the
		// subquery finds them by serial.
		query("delete from redline_detail where summary_id in (select id from redline_summary where serial_no=?)");
		query("delete from redline_summary where serial_no=?");
	}

	/** 执行带一个参数(serial)的SQL，返回第一列的所有值 */
	private List<String> query(String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(URL, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, serial);
			// execute returns false for a DELETE, so cleanup calls get an empty list back.
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
		}
		return values;
	}

	private String scan(String... extra) throws Exception {
		File dir = Files.createTempDirectory("ndb").toFile();
		// The method's only catch block is empty, which is why the ndb test expects exactly one
		// rule, EmptyCatchBlock.
		Cli.write(dir, "src/com/x/Bad.java", "package com.x;\npublic class Bad {\n\tvoid run() {\n\t\ttry {\n\t\t\tInteger.parseInt(\"x\");\n\t\t} catch (Exception e) {\n\t\t}\n\t}\n}\n");
		List<String> args = new ArrayList<String>(List.of("scanSrcDir=" + dir + "/src", "reportSaveDir=" + dir, "serial_no=" + serial));
		args.addAll(List.of(extra));
		String out = Cli.run(args.toArray(new String[0]));
		assertTrue(out, new File(dir, "testReport.xml").exists() && new File(dir, "testReport.html").exists());
		return out;
	}

	@Test
	public void ndbWritesSummaryAndDetails() throws Exception {
		scan("ndb=1");
		List<String> ids = query("select id from redline_summary where serial_no=? and suggestion_no=1 and end_date is not null and total_time is not null");
		assertEquals(1, ids.size());
		List<String> rules = query("select d.detail_rule_name from redline_detail d join redline_summary s on d.summary_id=s.id where s.serial_no=?");
		assertEquals(List.of("EmptyCatchBlock"), rules);
	}

	@Test
	public void withoutNdbNothingIsWritten() throws Exception {
		scan();
		assertEquals(0, query("select id from redline_summary where serial_no=?").size());
	}

	@Test
	public void unreachableDatabaseIsPrintedAndReportsWritten() throws Exception {
		File props = Files.createTempDirectory("props").toFile();
		Cli.write(props, "resource.properties", "host=127.0.0.1:1/test\nuser=root\npwd=\n");
		String cp = System.getProperty("java.class.path");
		// Puts the temp directory's resource.properties, whose host names port 1, ahead of the
		// existing class path entries; the finally block restores the original value.
		System.setProperty("java.class.path", props + File.pathSeparator + cp);
		String out;
		try {
			out = scan("ndb=1");
		} finally {
			System.setProperty("java.class.path", cp);
		}
		// The message means "failed to connect to database"; scan has already checked that both
		// reports exist despite the failure.
		assertTrue(out, out.contains("连接数据库失败"));
		assertEquals(0, query("select id from redline_summary where serial_no=?").size());
	}
}

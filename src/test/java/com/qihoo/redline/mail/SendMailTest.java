/*
 * Drives the main window's send button against an in-process GreenMail SMTP server. The class
 * setup starts the server on a dynamic port and points the mail.* system properties at it. It then
 * writes three sources (two with caught exceptions, one that does not parse) and runs a single
 * scan through the window. Every test shares that window and its result: purge empties the
 * mailboxes first, then each test sets text fields by reflection, clicks, and checks the received
 * messages.
 */
package com.qihoo.redline.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.qihoo.Cli;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.ui.MainWindow;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 窗口“发送”按钮：扫描结果以HTML邮件发到本机GreenMail（需要显示器，CI用xvfb-run） */
public class SendMailTest {
	private static GreenMail greenMail;
	private static MainWindow win;

	@BeforeClass
	public static void scan() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		// Set before the window is built and before any button is clicked, so sending goes to the
		// local server's port.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		System.setProperty("mail.from", "redline@localhost");
		File src = Files.createTempDirectory("mail").toFile();
		Cli.write(src, "com/x/Bad.java", "package com.x;\npublic class Bad {\n\tvoid run() {\n\t\ttry {\n\t\t\tInteger.parseInt(\"x\");\n\t\t} catch (Exception e) {\n\t\t}\n\t}\n}\n");
		Cli.write(src, "com/x/Other.java", "package com.x;\npublic class Other {\n\tvoid go() {\n\t\ttry {\n\t\t\tInteger.parseInt(\"x\");\n\t\t} catch (Exception e) {\n\t\t\te.printStackTrace();\n\t\t}\n\t}\n}\n");
		Cli.write(src, "com/x/Broken.java", "package com.x;\npublic class Broken {\n\tvoid a( {\n}\n");
		win = onEdt(MainWindow::new);
		text("textFieldScrDir", src.getPath());
		// An empty list means the scan showed no message dialog.
		assertEquals(List.of(), click("runBtn"));
	}

	@AfterClass
	public static void stop() throws Exception {
		SwingUtilities.invokeAndWait(win::dispose);
		greenMail.stop();
	}

	@Before
	public void purge() throws Exception {
		greenMail.purgeEmailFromAllMailboxes();
	}

	/**
	 * Like Callable, this lets the helper lambdas throw checked exceptions.
	 */
	private interface Call<T> {
		T call() throws Exception;
	}

	/**
	 * Runs c on the event dispatch thread and waits for it; the result comes back through a list
	 * because the lambda cannot assign a local variable. Checked exceptions are wrapped in
	 * RuntimeException, which invokeAndWait reports as InvocationTargetException.
	 */
	private static <T> T onEdt(Call<T> c) throws Exception {
		List<T> out = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				out.add(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return out.get(0);
	}

	private static Object field(MainWindow w, String name) throws Exception {
		// Only fields declared in MainWindow itself are found; inherited fields are not searched.
		Field f = MainWindow.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(w);
	}

	private static void text(String name, String value) throws Exception {
		onEdt(() -> {
			((JTextField) field(win, name)).setText(value);
			return null;
		});
	}

	/** 点击按钮，关闭弹出的提示框，返回提示框的内容 */
	private static List<Object> click(MainWindow w, String button) throws Exception {
		List<Object> messages = new ArrayList<Object>();
		// Polls every 100 ms and disposes each showing dialog after recording its message; this
		// lets a doClick that is blocked by a modal dialog return. It assumes every such dialog
		// holds a JOptionPane as its first component.
		Thread closer = new Thread(() -> {
			while (!Thread.interrupted()) {
				for (Window d : Window.getWindows()) {
					if (d instanceof JDialog && d.isShowing()) {
						messages.add(((JOptionPane) ((JDialog) d).getContentPane().getComponent(0)).getMessage());
						d.dispose();
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		onEdt(() -> {
			((JButton) field(w, button)).doClick();
			return null;
		});
		// Both the loop test and the sleep end the thread on interrupt; join guarantees that every
		// message the closer added is visible before the list is returned.
		closer.interrupt();
		closer.join();
		return messages;
	}

	private static List<Object> click(String button) throws Exception {
		return click(win, button);
	}

	@Test
	public void mailsShownResultToEachAddress() throws Exception {
		text("filterText", "");
		text("mailsText", "a@localhost, b@localhost");
		// With an empty filter, the scan of these sources shows two violation rows.
		int shown = onEdt(() -> ((JTable) field(win, "tableViolated")).getRowCount());
		assertEquals(2, shown);
		assertEquals(List.of(), click("sendMailsBtn"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(2, mails.length);
		// The first passed rule's name is expected in the mail body along with the violations and
		// the unparsable file.
		String passRule = ((RedLineRuleResult) field(win, "result")).passRuleList.get(0).rule.cname;
		for (MimeMessage m : mails) {
			assertEquals("红线扫描报告,总共" + shown + "个触犯规则", m.getSubject());
			assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
			String body = m.getContent().toString();
			assertTrue(body, body.contains("com.x.Bad") && body.contains("com.x.Other") && body.contains("Broken.java") && body.contains(passRule));
			// each violation row opens with <tr>
			assertEquals(body, shown, body.split("<tr><td> <a href='#", -1).length - 1);
		}
	}

	@Test
	public void mailHoldsOnlyFilteredRows() throws Exception {
		// The filter text keeps only Other's row, so the subject reports 1 and Bad is absent.
		text("filterText", "Other");
		text("mailsText", "c@localhost");
		assertEquals(List.of(), click("sendMailsBtn"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("红线扫描报告,总共1个触犯规则", mails[0].getSubject());
		String body = mails[0].getContent().toString();
		assertTrue(body.contains("com.x.Other"));
		assertFalse(body.contains("com.x.Bad"));
	}

	@Test
	public void nothingSentWithoutAddressOrScan() throws Exception {
		text("mailsText", "");
		// An empty address list stops the send with a message dialog.
		assertEquals(List.of("邮件地址不能为空"), click("sendMailsBtn"));
		// A second window that never scanned refuses to send even with an address, showing a
		// different message.
		MainWindow fresh = onEdt(MainWindow::new);
		onEdt(() -> {
			((JTextField) field(fresh, "mailsText")).setText("a@localhost");
			return null;
		});
		assertEquals(List.of("您还没检查源码"), click(fresh, "sendMailsBtn"));
		SwingUtilities.invokeAndWait(fresh::dispose);
		// Neither refused click delivered any mail.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}

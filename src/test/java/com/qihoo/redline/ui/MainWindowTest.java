/*
 * Drives the main window inside the test JVM. setUp writes sources with an array access, two catch
 * blocks, a file that does not parse and a debuggable manifest, then shows a window; tearDown
 * disposes every window. The helpers read private fields by reflection up the class chain, run
 * code on the EDT with onEdt, and click buttons while closing the message dialogs that appear and
 * collecting their text into messages. The tests cover the rule tree, scan results and their
 * order, the filter, unticking a type, the file chooser, rescanning after an edit in the code
 * dialog, and the help page.
 */
package com.qihoo.redline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.Cli;
import com.qihoo.redline.ui.table.PriorityColor;
import com.qihoo.redline.ui.tree.RedLineTreeNode;
import com.qihoo.utils.XmlParser;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the window in this JVM (it needs a display: run under Xvfb). */
public class MainWindowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File src;
	private MainWindow window;
	/** Messages of the JOptionPane dialogs the last click opened. */
	private List<String> messages = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		src = tmp.newFolder("src");
		Cli.write(src, "com/example/Arr.java", "package com.example;\npublic class Arr {\n\tpublic int get(int[] values, int index) {\n\t\treturn values[index];\n\t}\n}\n");
		// The empty catch produces the 3-3 hit and the printStackTrace catch the 3-4 hit, as
		// editingAViolatedFileRescansIt shows by fixing each one in turn.
		Cli.write(src, "com/example/Catcher.java", "package com.example;\npublic class Catcher {\n\tpublic void run() {\n\t\ttry {\n\t\t\tInteger.parseInt(\"x\");\n\t\t} catch (NumberFormatException e) {\n\t\t}\n"
				+ "\t\ttry {\n\t\t\tThread.sleep(1);\n\t\t} catch (InterruptedException e) {\n\t\t\te.printStackTrace();\n\t\t}\n\t}\n}\n");
		// Fails to parse, so it ends up in tableError and is counted as the one abnormal file in
		// the summary.
		Cli.write(src, "com/example/Broken.java", "package com.example;\npublic class Broken {\n\tpublic void run( {\n}\n");
		Cli.write(src, "app/AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example\">\n"
				+ "\t<application android:debuggable=\"true\"/>\n</manifest>\n");
		// The window is built and shown on the EDT and returned to the test thread.
		window = onEdt(new Callable<MainWindow>() {
			public MainWindow call() {
				MainWindow w = new MainWindow();
				w.setVisible(true);
				return w;
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Also disposes dialogs a test left open; disposed windows stay in getWindows,
				// which is why the lookups below also test isShowing.
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
	}

	@Test
	public void opensWithEveryRuleTickedAndListed() throws Exception {
		RedLineTreeNode root = root();
		// Each rule in the bundled catalogue must appear as one leaf under a type node and as one
		// row of tableAllRules.
		int rules = new XmlParser("xml/RedLineRule_All_zh_CN.xml", true).getAllNodesFromRoot("rule").size();
		int leaves = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			leaves += root.getChildAt(i).getChildCount();
		}
		assertTrue(root.getChildCount() > 0);
		assertTrue(root.isSelected());
		assertEquals(rules, leaves);
		assertEquals(rules, table("tableAllRules").getRowCount());
	}

	@Test
	public void scanFillsTheTablesSortedByPriority() throws Exception {
		scan();
		List<String> ids = column(table("tableViolated"), 0);
		assertTrue(ids.toString(), ids.contains("3-3") && ids.contains("3-4") && ids.contains("4-2"));
		int last = 0;
		for (int row = 0; row < table("tableViolated").getRowCount(); row++) {
			// Column 1 holds a PriorityColor; the priorities must never decrease from row to row.
			int p = ((PriorityColor) table("tableViolated").getValueAt(row, 1)).priority;
			assertTrue(p >= last);
			last = p;
		}
		assertTrue(column(table("tablePass"), 0).contains("1-1"));
		assertFalse(column(table("tablePass"), 0).contains("3-3"));
		// Both sides go through File.getPath, so the separators match.
		assertEquals(new File(src, "com/example/Broken.java").getPath(), new File(column(table("tableError"), 0).get(0)).getPath());
		// The total counts the violation rows plus the one abnormal file; for example, three rows
		// give a total of 4.
		assertTrue(summary(), summary().contains("异常文件数--1  总计--" + (ids.size() + 1)));
	}

	@Test
	public void scanThatFindsNoViolationResetsTheTables() throws Exception {
		scan();
		File broken = tmp.newFolder("broken");
		Cli.write(broken, "Broken.java", "public class Broken {\n\tpublic void run( {\n}\n");
		((JTextField) field(window, "textFieldScrDir")).setText(broken.getPath());
		// A folder holding only a file that does not parse reports that through a dialog and
		// clears the violation rows left by the first scan.
		click("runBtn");
		assertEquals("[有文件解析错误]", messages.toString());
		assertEquals(0, table("tableViolated").getRowCount());
		assertEquals("[" + new File(broken, "Broken.java").getPath() + "]", column(table("tableError"), 0).toString());
		Cli.write(broken, "Broken.java", "public class Broken {\n}\n");
		// Once the file parses and finds nothing, the error table and the total drop to zero as
		// well.
		click("runBtn");
		assertEquals("[运行结束，未有触犯规则]", messages.toString());
		assertEquals(0, table("tableError").getRowCount());
		assertTrue(summary(), summary().contains("总计--0"));
	}

	@Test
	public void chooserListsAndTakesAFolder() throws Exception {
		((JTextField) field(window, "textFieldScrDir")).setText(tmp.getRoot().getPath());
		// click returns once no JOptionPane dialog is showing, even while the chooser is open; the
		// loop below waits up to about 5 s (100 × 50 ms) for the chooser.
		click("selectSrcBtn");
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		final JFileChooser fc = chooser;
		// with the java files filter picked, folders are still listed
		assertTrue(onEdt(new Callable<Boolean>() {
			public Boolean call() {
				for (javax.swing.filechooser.FileFilter filter : fc.getChoosableFileFilters()) {
					// After the java files filter is picked, the chooser must still accept folders
					// and .java files while rejecting the manifest.
					if ("java文件".equals(filter.getDescription())) {
						fc.setFileFilter(filter);
					}
				}
				return fc.accept(src) && fc.accept(new File(src, "com/example/Arr.java")) && !fc.accept(new File(src, "app/AndroidManifest.xml"));
			}
		}));
		onEdt(new Callable<Object>() {
			public Object call() {
				// Approving closes the chooser, so the handler that opened it can continue and
				// fill in the path.
				fc.setSelectedFile(src);
				fc.approveSelection();
				return null;
			}
		});
		// read on the EDT, after the click that opened the chooser has ended
		assertEquals(src.getPath(), onEdt(new Callable<String>() {
			public String call() throws Exception {
				return ((JTextField) field(window, "textFieldScrDir")).getText();
			}
		}));
	}

	@Test
	public void untickedTypeIsLeftOut() throws Exception {
		final JTree tree = (JTree) field(window, "tree");
		onEdt(new Callable<Object>() {
			public Object call() {
				// a click on the box of the code quality type [3]
				tree.expandRow(0);
				int row = 0;
				while (!((RedLineTreeNode) tree.getPathForRow(row).getLastPathComponent()).getRedLineId().equals("3")) {
					row++;
				}
				Rectangle box = tree.getRowBounds(row);
				// The click is placed 5 px from the row's left edge, so it lands on the box.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, box.x + 5, box.y + box.height / 2, 1, false));
				return null;
			}
		});
		assertFalse(root().isSelected());
		// With type 3 unticked, the root reports as not selected and the id string lists the
		// remaining types joined by +.
		assertEquals("1+4+5+6", window.getRedLineTreeNodeId(root()));
		scan();
		assertTrue(column(table("tableViolated"), 0).contains("4-2"));
		for (String id : column(table("tableViolated"), 0)) {
			assertFalse(id, id.startsWith("3-"));
		}
		for (String id : column(table("tablePass"), 0)) {
			assertFalse(id, id.startsWith("3-"));
		}
	}

	@Test
	public void nothingTickedOrNoFolderDoesNotScan() throws Exception {
		// With nothing ticked the run is refused with a message, and with no folder it is refused
		// with another; result stays null and the table stays empty.
		root().setSelected(false);
		((JTextField) field(window, "textFieldScrDir")).setText(src.getPath());
		click("runBtn");
		assertEquals("[请勾选要检测的规则]", messages.toString());
		root().setSelected(true);
		((JTextField) field(window, "textFieldScrDir")).setText("");
		click("runBtn");
		assertEquals("[请选择检测源文件目录]", messages.toString());
		assertNull(field(window, "result"));
		assertEquals(0, table("tableViolated").getRowCount());
	}

	@Test
	public void filterNarrowsTheViolationsAndTheSummary() throws Exception {
		scan();
		// priority:3 keeps the two Catcher rows, and the summary follows the filter: 2 rows plus 1
		// abnormal file gives a total of 3.
		setFilter("priority:3");
		assertEquals("[3-3, 3-4]", column(table("tableViolated"), 0).toString());
		assertTrue(summary(), summary().contains("严重数--0  警告数--0  建议数--2  异常文件数--1  总计--3"));
		// A plain-text filter keeps the manifest's row and drops the Catcher rows.
		setFilter("Manifest");
		List<String> ids = column(table("tableViolated"), 0);
		assertTrue(ids.toString(), ids.contains("4-2") && !ids.contains("3-3"));
		assertTrue(summary(), summary().contains("总计--" + (ids.size() + 1)));
	}

	@Test
	public void editingAViolatedFileRescansIt() throws Exception {
		scan();
		JTable table = table("tableViolated");
		int before = table.getRowCount();
		// Rethrowing from the empty catch removes the 3-3 row only.
		edit("3-3", "(NumberFormatException e) {", "(NumberFormatException e) { throw e;");
		List<String> ids = column(table, 0);
		assertEquals(ids.toString(), before - 1, ids.size());
		assertFalse(ids.contains("3-3"));
		assertTrue(ids.contains("3-4"));
		// fixing the file's last violation takes its row away
		edit("3-4", "e.printStackTrace();", "Thread.currentThread().interrupt();");
		ids = column(table, 0);
		assertEquals(ids.toString(), before - 2, ids.size());
		assertFalse(ids.contains("3-4"));
	}

	/** Double-clicks the row of rule id, replaces from with to in the dialog's text and saves it. */
	private void edit(String id, String from, String to) throws Exception {
		final JTable table = table("tableViolated");
		// The row index in view order, so the cell rectangle below matches the row shown.
		final int row = column(table, 0).indexOf(id);
		onEdt(new Callable<Object>() {
			public Object call() {
				Rectangle cell = table.getCellRect(row, 2, false);
				// A MOUSE_CLICKED event with click count 2 on column 2 of that row opens the
				// CodeEditDialog found below.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
				return null;
			}
		});
		CodeEditDialog dialog = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof CodeEditDialog && w.isShowing()) {
				dialog = (CodeEditDialog) w;
			}
		}
		assertNotNull(dialog);
		// Private field of the dialog; its textArea holds the file's text.
		final LineNr editor = (LineNr) field(dialog, "lineNumber");
		final String loaded = Cli.read(new File(src, "com/example/Catcher.java"));
		final String fixed = loaded.replace(from, to);
		// undo right after opening has no edit to take back
		assertEquals(loaded, onEdt(new Callable<String>() {
			public String call() {
				editor.textArea.dispatchEvent(new KeyEvent(editor.textArea, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 'z'));
				return editor.textArea.getText();
			}
		}));
		onEdt(new Callable<Object>() {
			public Object call() {
				editor.textArea.setText(fixed);
				editor.textArea.dispatchEvent(new KeyEvent(editor.textArea, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
				return null;
			}
		});
		// Saving writes the text back to disk; the caller then checks the violation table after
		// the dialog is closed.
		click(dialog, "saveBtn");
		assertEquals(fixed, Cli.read(new File(src, "com/example/Catcher.java")));
		click(dialog, "closeBtn");
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		click("mBtnHelp");
		JEditorPane page = null;
		for (Window w : Window.getWindows()) {
			// The help dialog is found by its title and its page is taken from the scroll pane's
			// view.
			if (w.isShowing() && w instanceof JDialog && "红线使用帮助".equals(((JDialog) w).getTitle())) {
				page = (JEditorPane) ((JScrollPane) ((JDialog) w).getContentPane().getComponent(0)).getViewport().getView();
			}
		}
		assertNotNull(page);
		// the page loads in the background
		for (int i = 0; i < 100 && !page.getDocument().getText(0, page.getDocument().getLength()).contains("开始检测"); i++) {
			Thread.sleep(100);
		}
		assertTrue(page.getDocument().getText(0, page.getDocument().getLength()).contains("开始检测"));
	}

	private void scan() throws Exception {
		((JTextField) field(window, "textFieldScrDir")).setText(src.getPath());
		click("runBtn");
		// A scan of src must open no message dialog and must leave a result.
		assertEquals("[]", messages.toString());
		assertNotNull(field(window, "result"));
	}

	private void setFilter(final String text) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				((JTextField) field(window, "filterText")).setText(text);
				return null;
			}
		});
	}

	private void click(String button) throws Exception {
		click(window, button);
	}

	/** Clicks on the EDT, closing (and keeping the text of) the message dialogs it opens until it is done. */
	private void click(Object owner, String button) throws Exception {
		// Cleared first so that messages holds only this click's dialogs.
		messages.clear();
		final AbstractButton b = (AbstractButton) field(owner, button);
		// invokeLater instead of invokeAndWait, because doClick may open a modal dialog that
		// blocks until the loop below closes it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		while (true) {
			// The probe is queued after the click, so it runs once doClick has finished or, while
			// a modal dialog is up, inside that dialog's event loop. The first probe that finds no
			// JOptionPane dialog ends the loop.
			JDialog open = onEdt(new Callable<JDialog>() {
				public JDialog call() {
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
								&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							return (JDialog) w;
						}
					}
					return null;
				}
			});
			if (open == null) {
				return;
			}
			messages.add(String.valueOf(((JOptionPane) open.getContentPane().getComponent(0)).getMessage()));
			// Disposing ends the modal loop, so the handler continues and may open another dialog
			// that the next probe will find.
			open.dispose();
		}
	}

	private RedLineTreeNode root() throws Exception {
		return (RedLineTreeNode) ((JTree) field(window, "tree")).getModel().getRoot();
	}

	private JTable table(String name) throws Exception {
		return (JTable) field(window, name);
	}

	private String summary() throws Exception {
		return ((JLabel) field(window, "scanResultInfoLabel")).getText();
	}

	/** The values of a column as shown (filtered and sorted). */
	private static List<String> column(JTable table, int col) {
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			// getValueAt takes view indices, so the values come out in the table's current
			// filtered and sorted order.
			values.add(String.valueOf(table.getValueAt(row, col)));
		}
		return values;
	}

	/**
	 * Walks up the superclasses until a class declares the name; for a name no class declares,
	 * getSuperclass eventually returns null and the next call throws NullPointerException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Class<?> c = owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/**
	 * Runs call on the EDT and waits; a checked exception is stored in error[0] and rethrown
	 * unwrapped on the calling thread.
	 */
	private static <T> T onEdt(final Callable<T> call) throws Exception {
		final List<T> out = new ArrayList<T>();
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					out.add(call.call());
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return out.get(0);
	}
}

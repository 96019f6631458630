package com.qihoo.redline.ui.util;

import javax.swing.JTable;

// SKELETON: to be written (issue 6)
public class JTableUtil {
	public static void fitTableColumns(JTable table, int maxWidth) {
	}
}

package com.qihoo.redline.ui.table;

import javax.swing.table.DefaultTableCellRenderer;

// SKELETON: to be written (issue 6)
public class ColorRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	public ColorRenderer(boolean isBordered) {
	}
}

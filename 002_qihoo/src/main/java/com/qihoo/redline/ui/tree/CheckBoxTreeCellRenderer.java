package com.qihoo.redline.ui.tree;

import javax.swing.tree.DefaultTreeCellRenderer;

// SKELETON: to be written (issue 6)
public class CheckBoxTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
}

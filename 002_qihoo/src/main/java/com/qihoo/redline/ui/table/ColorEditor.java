package com.qihoo.redline.ui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

// SKELETON: to be written (issue 6)
public class ColorEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;
	public ColorEditor() {
		super(new JTextField());
	}
}

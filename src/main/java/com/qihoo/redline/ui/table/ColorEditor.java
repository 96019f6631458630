/*
 * Lets a risk-level colour cell enter edit mode without changing it: the editor shows a bordered
 * ColorRenderer and returns the value it was given.
 */
package com.qihoo.redline.ui.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 风险等级单元格的编辑器：等级不能修改，编辑时照样显示等级颜色，交回原来的值。
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	private ColorRenderer renderer = new ColorRenderer(true);
	private Object color;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Kept so getCellEditorValue returns exactly the value editing began with, so the table
		// gets back the same value.
		color = value;
		return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return color;
	}
}

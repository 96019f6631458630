/*
 * Paints a table cell entirely in the colour held as its value. One label instance is reused for
 * every cell, and it is reconfigured on each call before being returned.
 */
package com.qihoo.redline.ui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 风险等级单元格：以等级颜色填充整个单元格；isBordered时四周留出表格底色（选中时为选中色）的边框。
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private boolean isBordered;

	public ColorRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		// A JLabel is transparent by default, so without this the background colour would not be
		// painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The cell value must be a Color or null; any other type throws ClassCastException.
		setBackground((Color) color);
		if (isBordered) {
			// Border is 2 px at top and bottom and 5 px at left and right. Its colour follows the
			// row's selection state, so the colour fill sits inside a frame of the table's own
			// colour.
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
					isSelected ? table.getSelectionBackground() : table.getBackground()));
		}
		return this;
	}
}

/*
 * Sizes each table column to its widest content, measured from the header renderer and from every
 * row's prepared cell renderer, then capped at a given maximum.
 */
package com.qihoo.redline.ui.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class JTableUtil {
	/**
	 * 按表头和各行内容的显示宽度设置每列宽度，单列最宽maxWidth。
	 */
	public static void fitTableColumns(JTable table, int maxWidth) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			// Row -1 asks the header renderer for the header cell rather than a data row.
			Component header = table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
			int width = header.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				// prepareRenderer sets up the renderer for this cell's actual value, so its
				// preferred width matches what is drawn.
				Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			// For example, content 120 with spacing 1 gives 131, and with maxWidth 100 this
			// becomes 100.
			width = Math.min(width + table.getIntercellSpacing().width + 10, maxWidth);
			column.setPreferredWidth(width);
			column.setWidth(width);
		}
	}
}

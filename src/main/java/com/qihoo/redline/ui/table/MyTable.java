/*
 * Shows the model value under the mouse as the tooltip, after mapping the view row and column to
 * model indices; a PriorityColor cell shows its level number and any other value shows its
 * toString().
 */
package com.qihoo.redline.ui.table;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 用来显示提示信息；
 * 
 */
public class MyTable extends JTable
{
	private static final long serialVersionUID = -992739813019084433L;

	public MyTable() {
		super();
	}

	public MyTable(TableModel dm) {
		super(dm);
	}

	public MyTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public MyTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public MyTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	public MyTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	public MyTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);

	}

	public String getToolTipText(MouseEvent e) {
		int col = columnAtPoint(e.getPoint());
		// 这里将坐标转换成 TableModel下的坐标，目的是获取真实的Value值
		col = this.convertColumnIndexToModel(col);
		// The row is converted too, because a row sorter can reorder view rows, and reading the
		// model with the view index would return a different row's value.
		int row = rowAtPoint(e.getPoint());
		row = this.convertRowIndexToModel(row);

		Object object = getModel().getValueAt(row, col);
		if (object instanceof PriorityColor) {
			// Priority cells hold a color, so the level number is shown rather than the color's
			// own text.
			return "等级：" + ((PriorityColor) object).priority;
		}

		return object.toString();

	}
}

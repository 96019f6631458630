/*
 * Sorts MyTableModel rows with the result's ID comparator for column 0 and its priority comparator
 * for column 1; every other column uses the standard TableRowSorter comparator.
 */
package com.qihoo.redline.ui.table;

import com.qihoo.redline.result.RedLineRuleResult;

import java.util.Comparator;

import javax.swing.table.TableRowSorter;

public class MyTableRowSorter extends TableRowSorter<MyTableModel>
{

	public MyTableRowSorter(MyTableModel model) {
		super(model);
	}

	public Comparator<?> getComparator(int column)
	{
		if (column == 0) {
			return new RedLineRuleResult.ComparatorById();
		} else if (column == 1) {
			return new RedLineRuleResult.ComparatorByPriority();
		}
		return super.getComparator(column);
	}

}

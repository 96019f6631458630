/*
 * A read-only table model that shows one of four views: violated rules, files that failed to
 * parse, passed rules, or every rule in a RedLine configuration. The constructor picks the column
 * set from the table type and sorts the result lists, violations by priority and passes by ID. For
 * the all-rule view it flattens programs, types and rules into one list. getRowCount and
 * getValueAt switch on the same table type and build ID strings, PriorityColor cells and position
 * text on each call. refreshTableViolated swaps in the new violations for one file and tells
 * listeners that all data changed.
 */
package com.qihoo.redline.ui.table;

import com.qihoo.redline.RedLine;
import com.qihoo.redline.RedLineRule;
import com.qihoo.redline.RedLineRuleProgram;
import com.qihoo.redline.RedLineRuleType;
import com.qihoo.redline.result.RedLinePassRule;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.result.RedLineViolatedRule;
import com.qihoo.utils.Q;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class MyTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 9033383522730377650L;

	/**
	 * Orders violations by priority, and is used both in the constructor and after each refresh so
	 * the order stays the same.
	 */
	private Comparator<RedLineViolatedRule> comparator = new RedLineRuleResult.RedLineViolatedRuleComparatorByPriority();

	private String[] columnNames;

	/**
	 * The table type chooses both the column names and which list supplies the rows.
	 */
	public static final int TABLE_TYPE_VIOLATE = 1;
	public static final int TABLE_TYPE_ERROR_FILE = 2;
	public static final int TABLE_TYPE_PASS = 3;
	public static final int TABLE_TYPE_ALL_RULE = 4;

	private RedLineRuleResult result;
	private RedLine redLine;
	private int tableType;

	/**
	 * Each header's index must match the col branch in getValueAt that fills that column for the
	 * same table type.
	 */
	private String[] violatedColumnNames = { "        ID        ", "      风险等级      ", "规则名", "可能风险",
			"所属类", "位置", "规则描述", "规则类型" };
	private String[] errorColumnNames = { "解析异常文件" };
	private String[] passColumnNames = { "        ID        ", "      风险等级      ", "规则名", "可能风险", "规则描述", "规则类型" };
	private List<RedLineRule> allRule;

	public MyTableModel(int tableType, RedLineRuleResult result, RedLine redLine) {
		this.tableType = tableType;
		this.result = result;
		// Sorting is done once here, so row indices used by getValueAt stay stable until the next
		// refresh re-sorts.
		if (this.result != null) {
			result.violatedSort(comparator);
			result.passSortById();
		}

		switch (tableType) {
		case TABLE_TYPE_VIOLATE:
			columnNames = violatedColumnNames;
			break;
		case TABLE_TYPE_ERROR_FILE:
			columnNames = errorColumnNames;
			break;
		case TABLE_TYPE_PASS:
			columnNames = passColumnNames;
			break;
		case TABLE_TYPE_ALL_RULE:
			// same column name to pass
			columnNames = passColumnNames;
			// redLine is stored only for this type; the other types ignore the argument.
			this.redLine = redLine;
			allRule = new ArrayList<RedLineRule>();

			// get all red line rule
			for (RedLineRuleProgram p : redLine.rulePrograms) {
				List<RedLineRuleType> types = p.sort();
				for (RedLineRuleType type : types) {
					List<RedLineRule> rules = type.sort();
					for (RedLineRule rule : rules) {
						allRule.add(rule);
					}
				}
			}

			break;
		}

	}

	public int getTableType()
	{
		return tableType;
	}

	public RedLineRuleResult getRedLineRuleResult()
	{
		return result;
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		// The violated, error-file and pass views read from result, so they need a non-null
		// result.
		switch (tableType) {
		case TABLE_TYPE_VIOLATE:
			return result.violatedRuleList.size();

		case TABLE_TYPE_ERROR_FILE:
			return result.errorFileList.size();

		case TABLE_TYPE_PASS:
			return result.passRuleList.size();

		case TABLE_TYPE_ALL_RULE:
			return allRule.size();

		default:
			return 0;
		}
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		String id = "";
		switch (tableType) {
		case TABLE_TYPE_VIOLATE:
			RedLineViolatedRule rule = result.violatedRuleList.get(row);
			if (col == 0) { // generate ID
				// The ID joins the type ID and the rule ID with a dash; for example, type 3 and
				// rule 12 give "3-12".
				id = rule.rule.ruleType.ruleTypeId + "-" + rule.rule.ruleId;
				return id;
			} else if (col == 1) {
				// Each call makes a new PriorityColor that carries this violation, so code holding
				// only the cell value can still reach the rule.
				PriorityColor color = getPriorityColor(rule.rule.rulePriority);
				color.setRedLineViolatedRule(rule);
				return color;
			} else if (col == 2) {
				return rule.rule.cname;
			} else if (col == 3) {
				return rule.rule.risk;
			} else if (col == 4) {
				return rule.getFullClassName();
			} else if (col == 5) {
				// Example: method onCreate, beginline 10 and endline 14 give "方法:onCreate 行:10
				// 到行:14". If the lines are equal, the range part is dropped, and if the method is
				// empty, the method prefix is dropped.
				String position = "";
				if (!Q.isEmptyString(rule.method)) {
					position += "方法:" + rule.method + " ";
				}

				position += "行:" + rule.beginline;

				if (!rule.beginline.equals(rule.endline)) {
					position += " 到行:" + rule.endline;
				}

				return position;
			} else if (col == 6) {
				return rule.rule.ruleDescription;
			} else if (col == 7) {
				return rule.rule.ruleType.ruleTypeDescription;
			}

			return "";

		case TABLE_TYPE_ERROR_FILE:
			// The error-file view has one column, so col is not used.
			return result.errorFileList.get(row).file;

		case TABLE_TYPE_PASS:
			RedLinePassRule passRule = result.passRuleList.get(row);
			if (col == 0) {
				id = passRule.rule.ruleType.ruleTypeId + "-" + passRule.rule.ruleId;
				return id;
			} else if (col == 1) {
				return getPriorityColor(passRule.rule.rulePriority);
			} else if (col == 2) {
				return passRule.rule.cname;
			} else if (col == 3) {
				return passRule.rule.risk;
			} else if (col == 4) {
				return passRule.rule.ruleDescription;
			} else if (col == 5) {
				return passRule.rule.ruleType.ruleTypeDescription;
			}

			return "";

		case TABLE_TYPE_ALL_RULE:
			RedLineRule alLineRule = allRule.get(row);
			if (col == 0) {
				id = alLineRule.ruleType.ruleTypeId + "-" + alLineRule.ruleId;
				return id;
			} else if (col == 1) {
				return getPriorityColor(alLineRule.rulePriority);
			} else if (col == 2) {
				return alLineRule.cname;
			} else if (col == 3) {
				return alLineRule.risk;
			} else if (col == 4) {
				return alLineRule.ruleDescription;
			} else if (col == 5) {
				return alLineRule.ruleType.ruleTypeDescription;
			}

			return "";

		default:
			return "";
		}
	}

	public Class getColumnClass(int c)
	{
		// no row to derive the column type from
		if (getRowCount() == 0) {
			return Object.class;
		}
		// Row 0 decides each column's class, so the priority column reports PriorityColor and the
		// table can pick a renderer for that class.
		return getValueAt(0, c).getClass();
	}

	/**
	 * Priority "1" maps to red, "2" to amber and any other value to grey, with levels 1, 2 and 3
	 * stored for sorting, so an unknown priority sorts as level 3.
	 */
	private PriorityColor getPriorityColor(String priority)
	{
		PriorityColor color = null;

		if (priority.equals("1")) {
			color = new PriorityColor(255, 81, 81, 1);
		} else if (priority.equals("2")) {
			color = new PriorityColor(198, 163, 0, 2);
		} else {
			color = new PriorityColor(91, 91, 91, 3);
		}

		return color;
	}

	/**
	 * Replaces each violation whose file equals the given rule's file with all the violations from
	 * newResult, then re-sorts the lists.
	 */
	public void refreshTableViolated(RedLineRuleResult newResult, RedLineViolatedRule rule)
	{
		if (tableType == TABLE_TYPE_VIOLATE) {
			if (result != null) {
				// remove old violated rules for this file
				Iterator<RedLineViolatedRule> iter = result.violatedRuleList.iterator();
				while (iter.hasNext()) {
					RedLineViolatedRule r = iter.next();

					if (r.file.equals(rule.file)) {
						// Iterator.remove lets entries be dropped while the list is being walked.
						iter.remove();
					}
				}

				// add new
				result.violatedRuleList.addAll(newResult.violatedRuleList);
				result.violatedSort(comparator);
				result.passSortById();
			}

			// This is fired even when there is no result, so listeners still reload.
			fireTableDataChanged();
		}
	}

	/**
	 * Returns the backing violation or error-file object for a model row; the pass and all-rule
	 * views return null.
	 */
	public Object getRowValue(int row)
	{
		switch (tableType) {
		case TABLE_TYPE_VIOLATE:
			return result.violatedRuleList.get(row);
		case TABLE_TYPE_ERROR_FILE:
			return result.errorFileList.get(row);
		}

		return null;
	}
}

/*
 * Draws each node of the rule tree with one reused check box. Every call resets text, checked
 * state, font and colours, so nothing carries over from the previous row.
 */
package com.qihoo.redline.ui.tree;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * 规则树的节点显示为勾选框加节点文字，勾选状态取自CheckBoxTreeNode。
 */
public class CheckBoxTreeCellRenderer extends JCheckBox implements TreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
		// Nodes that are not CheckBoxTreeNode show an empty box. For a parent, the box is checked
		// only when its whole subtree of leaves is checked.
		setSelected(value instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) value).isSelected());
		setFont(tree.getFont());
		// The look-and-feel colours are swapped for the selection colours when the row is
		// selected.
		setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
		return this;
	}
}

/*
 * Turns a mouse click on a tree into a change of checked state. Only clicks on the check-box area
 * of a CheckBoxTreeNode row count; the node's subtree is then set and the tree repainted.
 */
package com.qihoo.redline.ui.tree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * 点击节点前的勾选框时切换该节点（连同子节点）的勾选状态并重绘树；点在文字上不改变勾选。
 */
public class CheckBoxTreeNodeSelectionListener extends MouseAdapter {

	/** 不带文字的勾选框宽度，即节点左侧可点击的范围 */
	private final int boxWidth = new JCheckBox().getPreferredSize().width;

	@Override
	public void mouseClicked(MouseEvent event) {
		JTree tree = (JTree) event.getSource();
		// This is null when the click falls outside every row.
		TreePath path = tree.getPathForLocation(event.getX(), event.getY());
		if (path == null || !(path.getLastPathComponent() instanceof CheckBoxTreeNode)) {
			return;
		}
		Rectangle bounds = tree.getPathBounds(path);
		// For example, with bounds.x 40 and boxWidth 20, a click at x 61 is ignored and one at x
		// 55 toggles.
		if (event.getX() > bounds.x + boxWidth) {
			return;
		}
		CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
		// A parent with mixed children reads as unchecked, so clicking it checks all of them.
		node.setSelected(!node.isSelected());
		tree.repaint();
	}
}

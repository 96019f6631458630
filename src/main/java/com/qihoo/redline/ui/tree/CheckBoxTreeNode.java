/*
 * Gives a tree node a checked state. Only leaves store it; a parent works out its own state from
 * its children, and setting a node's state sets its whole subtree.
 */
package com.qihoo.redline.ui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 带勾选状态的树节点：勾选或取消一个节点时其下所有子节点随之改变；
 * 有子节点的节点在全部子节点都勾选时才算勾选。
 */
public class CheckBoxTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	/** 叶子节点自己的勾选状态 */
	private boolean selected;

	public CheckBoxTreeNode() {
		super();
	}

	public CheckBoxTreeNode(Object userObject) {
		super(userObject);
	}

	public boolean isSelected() {
		if (isLeaf()) {
			return selected;
		}
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is cast, so every child must itself be a CheckBoxTreeNode or a
			// ClassCastException follows.
			if (!((CheckBoxTreeNode) getChildAt(i)).isSelected()) {
				return false;
			}
		}
		// For example, with children A checked and B unchecked this returns false at B; with both
		// checked it returns true.
		return true;
	}

	public void setSelected(boolean selected) {
		// A parent's own field is written here as well, but it is read only while the node has no
		// children.
		this.selected = selected;
		for (int i = 0; i < getChildCount(); i++) {
			((CheckBoxTreeNode) getChildAt(i)).setSelected(selected);
		}
	}
}

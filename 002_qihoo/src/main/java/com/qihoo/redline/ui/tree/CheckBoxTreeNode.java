package com.qihoo.redline.ui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

// SKELETON: to be written (issue 6)
public class CheckBoxTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	public CheckBoxTreeNode() {
	}
	public CheckBoxTreeNode(Object userObject) {
		super(userObject);
	}
	public boolean isSelected() {
		return false;
	}
	public void setSelected(boolean selected) {
	}
}

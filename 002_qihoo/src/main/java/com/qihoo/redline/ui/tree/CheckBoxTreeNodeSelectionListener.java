package com.qihoo.redline.ui.tree;

import java.awt.event.MouseAdapter;

// SKELETON: to be written (issue 6)
public class CheckBoxTreeNodeSelectionListener extends MouseAdapter {
}

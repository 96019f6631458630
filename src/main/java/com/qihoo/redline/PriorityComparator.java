/*
 * Sorts violated rules ascending by their rule's priority parsed as an integer; a non-numeric
 * priority throws NumberFormatException.
 */
package com.qihoo.redline;

import com.qihoo.redline.result.RedLineViolatedRule;

import java.util.Comparator;

public class PriorityComparator implements Comparator<RedLineViolatedRule> {

	@Override
	public int compare(RedLineViolatedRule o1, RedLineViolatedRule o2) {
		return Integer.valueOf(o1.rule.rulePriority) - Integer.valueOf(o2.rule.rulePriority);
	}

}

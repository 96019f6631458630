/*
 * Sorts rules ascending by ruleId parsed as an integer; ids must be numeric strings.
 */
package com.qihoo.redline;

import java.util.Comparator;

public class RedLineRuleIdComparator implements Comparator<RedLineRule> {

	@Override
	public int compare(RedLineRule o1, RedLineRule o2) {
		int rule1 = Integer.valueOf(o1.ruleId);
		int rule2 = Integer.valueOf(o2.ruleId);
		 return rule1 - rule2;
	}
	
}

/*
 * Pairs a configured rule that no violation named with the name of the tool.
 */
package com.qihoo.redline.result;

import com.qihoo.redline.RedLineRule;

public class RedLinePassRule {
	public String programe;
	public RedLineRule rule;
}

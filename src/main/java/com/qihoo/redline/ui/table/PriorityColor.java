/*
 * A Color that also carries a risk level and is compared by that level alone, so priority cells
 * sort by risk while being drawn in their color; a violated-rule cell can also hold its rule.
 */
package com.qihoo.redline.ui.table;

import com.qihoo.redline.result.RedLineViolatedRule;

import java.awt.Color;

/**
 * 风险等级不同，用不同的颜色区分
 */
public class PriorityColor extends Color implements Comparable<PriorityColor>
{
	private static final long serialVersionUID = 1105109801275884634L;

	/**
	 * 等级，用于排序
	 */
	public Integer priority;

	public PriorityColor(int red, int green, int blue, int priority) {
		super(red, green, blue);
		this.priority = priority;

	}

	/**
	 * Level 1 sorts before 2 and 3, and the RGB values play no part in the order.
	 */
	public int compareTo(PriorityColor color)
	{
		return priority.compareTo(color.priority);
	}

	private RedLineViolatedRule rule;

	public void setRedLineViolatedRule(RedLineViolatedRule rule)
	{
		this.rule = rule;
	}

	public RedLineViolatedRule getRedLineViolatedRule()
	{
		return rule;
	}
}

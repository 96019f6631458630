/*
 * Gathers one scan's outcome: violated rules, passed rules, error files and duplications, plus
 * counters and timing fields that the caller fills in. Parsers append through the add methods or
 * to the public lists directly. addRedLineRuleResult merges only the violation, pass and
 * error-file lists of another result. The nested comparators order these lists for display, and
 * passSortById and violatedSort apply them in place.
 */
package com.qihoo.redline.result;

import com.qihoo.redline.ui.table.PriorityColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedLineRuleResult {

	public List<RedLineViolatedRule> violatedRuleList = new ArrayList<RedLineViolatedRule>();
	public List<RedLinePassRule> passRuleList = new ArrayList<RedLinePassRule>();
	public List<RedLineErrorFile> errorFileList = new ArrayList<RedLineErrorFile>();
	public List<RedLineDuplication> duplicationList = new ArrayList<RedLineDuplication>();
	public int fileNum;
	public int lineNum;
	public String start;
	public String finish;
	public long costTime;
	public int blockNumber;
	public int failNumber;
	public int warningNumber;
	public int suggestNumber;

	public void addViolatedRule(RedLineViolatedRule violatedRule) {
		violatedRuleList.add(violatedRule);
	}

	public void addPassRule(RedLinePassRule passRule) {
		passRuleList.add(passRule);
	}

	public void addRedLineErrorFile(RedLineErrorFile errorFile) {
		errorFileList.add(errorFile);
	}

	/**
	 * The other result's entries are appended, not copied; its duplications, counters and times
	 * are left out.
	 */
	public void addRedLineRuleResult(RedLineRuleResult redLineRuleResult) {
		violatedRuleList.addAll(redLineRuleResult.violatedRuleList);
		passRuleList.addAll(redLineRuleResult.passRuleList);
		errorFileList.addAll(redLineRuleResult.errorFileList);
	}

	/**
	 * Ids are strings parsed as ints, so type "2" sorts before "10", and an id that is not a
	 * number throws NumberFormatException. Unmatched rules carry "-1" ids and sort first.
	 */
	public static class RedLinePassRuleComparatorById implements Comparator<RedLinePassRule> {
		public int compare(RedLinePassRule r1, RedLinePassRule r2) {
			Integer typeId1 = Integer.parseInt(r1.rule.ruleType.ruleTypeId);
			Integer typeId2 = Integer.parseInt(r2.rule.ruleType.ruleTypeId);
			int ret = typeId1.compareTo(typeId2);
			if (ret == 0) {
				Integer id1 = Integer.parseInt(r1.rule.ruleId);
				Integer id2 = Integer.parseInt(r2.rule.ruleId);
				return id1.compareTo(id2);
			}
			return ret;
		}
	}

	public void passSortById() {
		// Collections.sort is stable, so pass rules with the same type and rule id keep their
		// order.
		Collections.sort(passRuleList, new RedLinePassRuleComparatorById());
	}

	public static class RedLineViolatedRuleComparatorById implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			Integer typeId1 = Integer.parseInt(r1.rule.ruleType.ruleTypeId);
			Integer typeId2 = Integer.parseInt(r2.rule.ruleType.ruleTypeId);
			int ret = typeId1.compareTo(typeId2);
			if (ret == 0) {
				Integer id1 = Integer.parseInt(r1.rule.ruleId);
				Integer id2 = Integer.parseInt(r2.rule.ruleId);
				return id1.compareTo(id2);
			}
			return ret;
		}
	}
	
	/**
	 * Both sides use getFullClassName, which writes a missing package or class as the text "null".
	 */
	public static class RedLineViolatedRuleComparatorByClassName implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			return r1.getFullClassName().compareTo(r2.getFullClassName());
		}
	}
	
	/**
	 * Lower priority numbers come first; if two priorities are equal, the file paths are compared
	 * as strings, so "1" with "B.java" comes before "3" with "A.java".
	 */
	public static class RedLineViolatedRuleComparatorByPriority implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			Integer priority1 = Integer.parseInt(r1.rule.rulePriority);
			Integer priority2 = Integer.parseInt(r2.rule.rulePriority);
			int ret = priority1.compareTo(priority2);
			if (ret == 0) {
				return r1.file.compareTo(r2.file);
			}
			return ret;
		}
	}
	
	/**
	 * Uses the natural order of risk, which the parser copies only from a matched configured rule.
	 */
	public static class RedLineViolatedRuleComparatorByRisk implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			return r1.rule.risk.compareTo(r2.rule.risk);
		}
	}

	public static class RedLineViolatedRuleComparatorByRuleType implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			return r1.rule.ruleType.ruleTypeDescription.compareTo(r2.rule.ruleType.ruleTypeDescription);
		}
	}
	
	public static class RedLineViolatedRuleComparatorByRuleDescription implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			return r1.rule.ruleDescription.compareTo(r2.rule.ruleDescription);
		}
	}
	
	/**
	 * Compares cname, the display name the parser copies from a matched configured rule, not the
	 * ruleName the report gives.
	 */
	public static class RedLineViolatedRuleComparatorByRuleName implements Comparator<RedLineViolatedRule> {
		public int compare(RedLineViolatedRule r1, RedLineViolatedRule r2) {
			return r1.rule.cname.compareTo(r2.rule.cname);
		}
	}
	
	
	/**
	 * The list itself is reordered, so anything that holds violatedRuleList sees the new order.
	 */
	public void violatedSort(Comparator<RedLineViolatedRule> comparator) {
		Collections.sort(violatedRuleList, comparator);
	}
	
	
	/**
	 * Keys look like "typeId-ruleId", and "3-7" sorts before "3-12" because both parts compare as
	 * integers. Only a "-" after a digit separates the parts, so an unmatched rule's "-1--1" reads
	 * as -1 and -1. A key without "-" fails to parse.
	 */
	public static class ComparatorById implements Comparator<String> {
		public int compare(String o1, String o2) {
			String[] tmp1 = o1.split("(?<=\\d)-");
			String[] tmp2 = o2.split("(?<=\\d)-");
			Integer typeId1 = Integer.parseInt(tmp1[0]);
			Integer typeId2 = Integer.parseInt(tmp2[0]);
			int ret = typeId1.compareTo(typeId2);
			if (ret == 0) {
				Integer id1 = Integer.parseInt(tmp1[1]);
				Integer id2 = Integer.parseInt(tmp2[1]);
				return id1.compareTo(id2);
			}
			return ret;
		}
	}
	
	/**
	 * Defers to the natural order of PriorityColor.
	 */
	public static class ComparatorByPriority implements Comparator<PriorityColor> {
		public int compare(PriorityColor pc1, PriorityColor pc2) {
			return pc1.compareTo(pc2);
		}
	}

}

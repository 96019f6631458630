/*
 * A rule type groups rules under a numeric-string id and links back to its program. Types are
 * identified by program plus id, the rule set drops duplicates using the rules' own equals, and
 * sort returns the rules ordered by numeric ruleId without altering the set.
 */
package com.qihoo.redline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RedLineRuleType implements Cloneable {
	
	class ComparableRedLineRule implements Comparator<RedLineRule>{
		@Override
		public int compare(RedLineRule arg0, RedLineRule arg1) {
			// Example: ids "2" and "10" give 2 - 10 = -8, so "2" sorts first.
			return Integer.valueOf(arg0.ruleId)-Integer.valueOf(arg1.ruleId);
		}
	}
	
	/**
	 * 规则种类名称
	 */
	public String ruleTypeName;
	
	/**
	 * 规则种类ID
	 */
	public String ruleTypeId;
	
	/**
	 * 规则种类描述
	 */
	public String ruleTypeDescription;
	
	
	/**
	 * Back-reference to the owning program; its name feeds this type's equals and hashCode, so set
	 * it before storing the type in a HashSet.
	 */
	public RedLineRuleProgram redLineRuleProgram;

	/**
	 * 规则集合
	 */
	public Set<RedLineRule> rules = new HashSet<RedLineRule>();

	public void addRedLineRule(RedLineRule rule) {
		rules.add(rule);
	}
	public void addRedLineRules(Set<RedLineRule> rules){
		// Rules already present with the same ruleId and ruleType are kept, not replaced.
		this.rules.addAll(rules);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Each rule is cloned into a new set; those rule clones keep referencing the same ruleType
		// object as before, not this copy.
		RedLineRuleType redLineRuleType = (RedLineRuleType) super.clone();
		redLineRuleType.rules = new HashSet<RedLineRule>();
		Iterator<RedLineRule> rulesIt = rules.iterator();
		while (rulesIt.hasNext()) {
			RedLineRule rule = rulesIt.next();
			redLineRuleType.rules.add((RedLineRule) rule.clone());
		}
		return redLineRuleType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((redLineRuleProgram == null) ? 0 : redLineRuleProgram.hashCode());
		result = prime * result + ((ruleTypeId == null) ? 0 : ruleTypeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RedLineRuleType other = (RedLineRuleType) obj;
		if (redLineRuleProgram == null) {
			if (other.redLineRuleProgram != null)
				return false;
		} else if (!redLineRuleProgram.equals(other.redLineRuleProgram))
			return false;
		if (ruleTypeId == null) {
			if (other.ruleTypeId != null)
				return false;
		} else if (!ruleTypeId.equals(other.ruleTypeId))
			return false;
		return true;
	}
	public List<RedLineRule> sort(){
		List<RedLineRule> list = new ArrayList<RedLineRule>();
		list.addAll(rules);
		Collections.sort(list, new ComparableRedLineRule());
		return list;
		
	}
}

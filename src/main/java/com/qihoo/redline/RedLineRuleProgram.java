/*
 * A named rule program owning a set of rule types. Programs compare and hash by name alone; their
 * types can be fetched by the basic type id or listed sorted by numeric id, and clone gives the
 * copy its own set of cloned types.
 */
package com.qihoo.redline;

import com.qihoo.redline.command.AbstractCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RedLineRuleProgram implements Cloneable {
	/**
	 * 规则程序名称
	 */
	public String name;
	
	/**
	 * Orders types by ruleTypeId parsed as an int, so "10" follows "9" instead of sorting as text;
	 * a non-numeric id throws NumberFormatException.
	 */
	class ComparableRedLineType implements Comparator<RedLineRuleType>{
		@Override
		public int compare(RedLineRuleType arg0, RedLineRuleType arg1) {
			return Integer.parseInt(arg0.ruleTypeId)-Integer.parseInt(arg1.ruleTypeId);
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 规则种类集合
	 */
	public Set<RedLineRuleType> ruleTypes = new HashSet<RedLineRuleType>();

	public void addRuleTypes(RedLineRuleType ruleType) {
		ruleTypes.add(ruleType);
	}

	/**
	 * 获取基础规则种类
	 */
	public RedLineRuleType getBasicRedLineRuleType() {
		// Returns the first type whose id equals AbstractCommand.basicTypeId ignoring case, or
		// null when the program has no such type.
		for (RedLineRuleType ruleType : ruleTypes) {
			if (AbstractCommand.basicTypeId.equalsIgnoreCase(ruleType.ruleTypeId))
				return ruleType;
		}
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone would share ruleTypes; the fresh set holds cloned types whose
		// redLineRuleProgram still points to this original program.
		RedLineRuleProgram program = (RedLineRuleProgram) super.clone();
		program.ruleTypes = new HashSet<RedLineRuleType>();
		for (RedLineRuleType redLineRuleType : ruleTypes) {
			program.ruleTypes.add((RedLineRuleType) redLineRuleType.clone());
		}
		return program;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		RedLineRuleProgram other = (RedLineRuleProgram) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		return true;
	}
	public List<RedLineRuleType> sort(){
		List<RedLineRuleType> list = new ArrayList<RedLineRuleType>();
		list.addAll(ruleTypes);
		Collections.sort(list, new ComparableRedLineType());
		return list;
		
	}
	
	
}

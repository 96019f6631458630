/*
 * Holds the rule catalogue: a list of rule types and a set of rule programs, each carrying its own
 * rule types. Name and id lookups ignore case and return null when nothing matches, and clone
 * rebuilds both collections from clones of their elements.
 */
package com.qihoo.redline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RedLine implements Cloneable{

	public List<RedLineRuleType> types = new ArrayList<RedLineRuleType>();

	/**
	 * Programs are equal by name alone, so adding a second program with a name already present
	 * keeps the first one.
	 */
	public Set<RedLineRuleProgram> rulePrograms = new HashSet<RedLineRuleProgram>();

	public RedLine() {}
	
	public void addRedLineRuleProgram(RedLineRuleProgram ruleProgram) {
		rulePrograms.add(ruleProgram);
	}

	public RedLineRuleProgram getProgram(String programName) {
		for (RedLineRuleProgram program : rulePrograms) {
			if (programName.equalsIgnoreCase(program.name))
				return program;
		}
		return null;
	}

	/**
	 * Searches types, not the programs, and returns a clone of the first match, so edits to its
	 * rule set leave the stored type unchanged; null when nothing matches or cloning fails.
	 */
	public RedLineRuleType cloneRedLineRuleType(String id) {
		for (RedLineRuleType type : types) {
			if (id.equalsIgnoreCase(type.ruleTypeId)) {
				try {
					return (RedLineRuleType) type.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	public void print() {
		String s = "|__";
		String s1 = "___";
		Iterator<RedLineRuleProgram> programsIt = rulePrograms.iterator();
		while (programsIt.hasNext()) {
			RedLineRuleProgram program = programsIt.next();
			Iterator<RedLineRuleType> typesIt = program.ruleTypes.iterator();
			while (typesIt.hasNext()) {
				RedLineRuleType type = typesIt.next();
				String line = s + s1;
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RedLine redLine = (RedLine) super.clone();
		redLine.types = new ArrayList<RedLineRuleType>();
		for (RedLineRuleType redLineRuleType : types) {
			redLine.types.add((RedLineRuleType) redLineRuleType.clone());
		}
		redLine.rulePrograms = new HashSet<RedLineRuleProgram>();
		for (RedLineRuleProgram program : rulePrograms) {
			redLine.rulePrograms.add((RedLineRuleProgram) program.clone());
		}
		return redLine;

	}
}

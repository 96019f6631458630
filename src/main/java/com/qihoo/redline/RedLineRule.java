/*
 * Data holder for one rule: names, descriptions, risk, priority, config file and the rule type it
 * belongs to, with bean accessors. Identity is the pair of ruleId and ruleType, which lets sets of
 * rules drop duplicates.
 */
package com.qihoo.redline;

public class RedLineRule implements Cloneable{

	/**
	 * 规则名称
	 */
	public String ruleName;
	
	/**
	 * 规则ID
	 */
	public String ruleId;
	
	/**
	 * 规则描述
	 */
	public String ruleDescription;
	
	/**
	 * 中文描述
	 */
	public String cname;
	
	/**
	 * 风险等级
	 */
	public String risk;
	
	/**
	 * 问题等级
	 */
	public String rulePriority;
	
	/**
	 * 规则配置文件
	 */
	public String file;

	/**
	 * Owning type; it takes part in equals and hashCode, and its own hash depends on its program's
	 * name and its id.
	 */
	public RedLineRuleType ruleType;

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleDescription() {
		return ruleDescription;
	}

	public void setRuleDescription(String ruleDescription) {
		this.ruleDescription = ruleDescription;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getRisk() {
		return risk;
	}

	public void setRisk(String risk) {
		this.risk = risk;
	}

	public String getRulePriority() {
		return rulePriority;
	}

	public void setRulePriority(String rulePriority) {
		this.rulePriority = rulePriority;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public RedLineRuleType getRuleType() {
		return ruleType;
	}

	public void setRuleType(RedLineRuleType ruleType) {
		this.ruleType = ruleType;
	}

	/**
	 * Shallow copy: the clone shares ruleType and every String field with this rule.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Hash follows equals over ruleId and ruleType; changing either while the rule sits in a
	 * HashSet leaves it filed under the old hash, where lookups miss it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ruleId == null) ? 0 : ruleId.hashCode());
		result = prime * result + ((ruleType == null) ? 0 : ruleType.hashCode());
		return result;
	}

	/**
	 * A null ruleId or ruleType on both sides counts as equal, and an exact class match is
	 * required, so a subclass instance never equals a plain RedLineRule.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RedLineRule other = (RedLineRule) obj;
		if (getRuleId() == null) {
			if (other.getRuleId() != null)
				return false;
		} else if (!getRuleId().equals(other.getRuleId()))
			return false;
		if (getRuleType() == null) {
			if (other.getRuleType() != null)
				return false;
		} else if (!getRuleType().equals(other.getRuleType()))
			return false;
		return true;
	}

}

/*
 * One reported violation: the tool, file, position and code location as strings, plus the rule
 * matched to it. getFullClassName joins package and class with a dot, so "a.b" and "C" give
 * "a.b.C".
 */
package com.qihoo.redline.result;

import com.qihoo.redline.RedLineRule;

import java.util.HashSet;
import java.util.Set;

public class RedLineViolatedRule
{ // 自定义扫描工具
	public String programe;
	public String file;
	public String linenum;
	public String beginline;
	public String endline;
	public String begincolumn;
	public String endcolumn;

	public String packageName;
	public String className;

	public String method;
	public RedLineRule rule;

	public Set<String> mailAddressSet = new HashSet<String>();

	public String getFullClassName() {
		StringBuilder fullClassName = new StringBuilder();
		fullClassName.append(packageName).append(".").append(className);
		return fullClassName.toString();
	}
}

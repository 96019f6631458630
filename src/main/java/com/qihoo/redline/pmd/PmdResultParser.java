/*
 * Turns a parsed PMD report into a RedLineRuleResult, checking each finding against the rule set
 * configured in the RedLine argument. It first collects error elements as error files, then
 * duplication blocks with their locations, then the violations listed under each root-level file
 * element. Each violation takes its id, description, priority, risk and type from the first
 * configured rule with the same name, case-insensitive, under a program named "pmd". Finally,
 * every configured pmd rule that no collected violation names becomes a pass rule. Pass rules are
 * decided last because that step scans the finished violation list.
 */
package com.qihoo.redline.pmd;

import com.qihoo.redline.RedLine;
import com.qihoo.redline.RedLineRule;
import com.qihoo.redline.RedLineRuleProgram;
import com.qihoo.redline.RedLineRuleType;
import com.qihoo.redline.cpd.CpdFile;
import com.qihoo.redline.result.RedLineDuplication;
import com.qihoo.redline.result.RedLineErrorFile;
import com.qihoo.redline.result.RedLinePassRule;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.result.RedLineViolatedRule;
import com.qihoo.utils.XmlParser;

import java.util.List;

import org.w3c.dom.Node;

public class PmdResultParser {
	/**
	 * Builds a new result on each call; nothing is kept between calls.
	 */
	public static RedLineRuleResult parser(XmlParser pmdReport, RedLine r)
	{
		RedLineRuleResult redLineRuleResult = new RedLineRuleResult();
		
		//获取错误文件
		List<Node> errorFileNodes = pmdReport.getAllNodesFromRoot("error");
		// Each error element gives one error file, tagged "pmd" and named by its filename
		// attribute.
		for (Node errorFileNode : errorFileNodes) {
			RedLineErrorFile errorFile = new RedLineErrorFile();
			errorFile.programe = "pmd";
			errorFile.file = XmlParser.getNodeAttributeValue(errorFileNode, "filename");
			redLineRuleResult.addRedLineErrorFile(errorFile);
		}

		//获取重复代码：每个duplication下的file是重复代码所在的位置
		for (Node duplicationNode : pmdReport.getAllNodesFromRoot("duplication")) {
			// The lines, tokens and code fragment stay strings, exactly as they appear in the
			// report.
			RedLineDuplication duplication = new RedLineDuplication();
			duplication.duplcatedLines = XmlParser.getNodeAttributeValue(duplicationNode, "lines");
			duplication.tokens = XmlParser.getNodeAttributeValue(duplicationNode, "tokens");
			duplication.codeFragment = XmlParser.getChildrenNodeText(duplicationNode, "codefragment");
			// One duplication lists several file children, one per place the same code occurs,
			// each with its start line and path.
			for (Node fileNode : XmlParser.getChildrenNodes(duplicationNode, "file")) {
				CpdFile cpdFile = new CpdFile();
				cpdFile.startLine = XmlParser.getNodeAttributeValue(fileNode, "line");
				cpdFile.filePath = XmlParser.getNodeAttributeValue(fileNode, "path");
				duplication.cpdFile.add(cpdFile);
			}
			redLineRuleResult.duplicationList.add(duplication);
		}

		// Only the root's own file elements hold violations; those inside a duplication do not.
		List<Node> filesList = pmdReport.getRootChildrenNodes("file");

		int lineNum = 0;
		int filenum = 0;
		
		//筛选出违规规则
		for (Node file : filesList) {
			// Every file element under the root needs a name attribute, or getNamedItem returns
			// null and this line throws.
			String fileName = file.getAttributes().getNamedItem("name").getNodeValue();
			List<Node> violations = XmlParser.getAllChildrenNodes(file, "violation");
			for (Node violation : violations) {
				RedLineViolatedRule violatedRule = new RedLineViolatedRule();
				violatedRule.rule = new RedLineRule();
				violatedRule.rule.ruleType = new RedLineRuleType();
				violatedRule.beginline = XmlParser.getNodeAttributeValue(violation, "beginline");
				violatedRule.endline = XmlParser.getNodeAttributeValue(violation, "endline");
				violatedRule.begincolumn = XmlParser.getNodeAttributeValue(violation, "begincolumn");
				violatedRule.endcolumn = XmlParser.getNodeAttributeValue(violation, "endcolumn");

				violatedRule.className = XmlParser.getNodeAttributeValue(violation, "class");
				violatedRule.rule.ruleName = XmlParser.getNodeAttributeValue(violation, "rule");

				violatedRule.packageName = XmlParser.getNodeAttributeValue(violation, "package");
				violatedRule.method = XmlParser.getNodeAttributeValue(violation, "method");
				// This report text and the priority below are kept only if no configured rule
				// matches; a match replaces both.
				violatedRule.rule.ruleDescription = violation.getTextContent();
				violatedRule.rule.rulePriority = XmlParser.getNodeAttributeValue(violation, "priority");

				violatedRule.rule.file = fileName;
				violatedRule.file = fileName;
				violatedRule.programe = "pmd";

				// Searches every configured program, type and rule for the violation's rule name,
				// and the first match wins.
				boolean isFind = false;
				for (RedLineRuleProgram program : r.rulePrograms) {
					if (program.name.equalsIgnoreCase(violatedRule.programe)) {
						for (RedLineRuleType redLineRuleType : program.ruleTypes) {
							for (RedLineRule redLineRule : redLineRuleType.rules) {
								if (redLineRule.ruleName.equalsIgnoreCase(violatedRule.rule.ruleName)) {
									violatedRule.rule.ruleId = redLineRule.ruleId;
									violatedRule.rule.ruleDescription = redLineRule.ruleDescription;
									violatedRule.rule.rulePriority = redLineRule.rulePriority;
									violatedRule.rule.cname = redLineRule.cname;
									violatedRule.rule.risk = redLineRule.risk;
									violatedRule.rule.ruleType.ruleTypeDescription = redLineRule.ruleType.ruleTypeDescription;
									violatedRule.rule.ruleType.ruleTypeId = redLineRule.ruleType.ruleTypeId;
									violatedRule.rule.ruleType.ruleTypeName = redLineRule.ruleType.ruleTypeName;
									isFind = true;
									break;
								}
							}
							// The breaks here and at the program loop stop the outer loops too, so
							// later rules with the same name are never used.
							if (isFind)
								break;
						}
					}
					if (isFind)
						break;
				}
				// An unmatched violation gets "-1" as its rule id and type id, so the numeric id
				// comparators in RedLineRuleResult can still parse them, and a fixed label as its
				// type name and description.
				if (!isFind) {
					violatedRule.rule.ruleId = "-1";
					violatedRule.rule.ruleType.ruleTypeDescription = "未知类型";
					violatedRule.rule.ruleType.ruleTypeId = "-1";
					violatedRule.rule.ruleType.ruleTypeName = "未知类型";
				}
				redLineRuleResult.addViolatedRule(violatedRule);
			}
		}
		
		redLineRuleResult.fileNum = filenum;
		redLineRuleResult.lineNum = lineNum;
		
		//生成通过的规则
		for (RedLineRuleProgram program : r.rulePrograms) {
			if (program.name.equalsIgnoreCase("pmd")) {
				for (RedLineRuleType redLineRuleType : program.ruleTypes) {
					for (RedLineRule redLineRule : redLineRuleType.rules) {
						boolean isFind = false;
						// A rule counts as violated if any violation in any file has its name, so
						// one hit anywhere keeps it out of the pass list.
						for (RedLineViolatedRule redLineViolatedRule : redLineRuleResult.violatedRuleList) {
							if (redLineRule.ruleName.equalsIgnoreCase(redLineViolatedRule.rule.ruleName)) {
								isFind = true;
								break;
							}
						}

						if (!isFind) {
							RedLinePassRule passRule = new RedLinePassRule();
							passRule.programe = "pmd";
							try {
								// If clone throws, the pass rule is still added, with a null rule.
								passRule.rule = (RedLineRule) redLineRule.clone();
							} catch (CloneNotSupportedException e) {
								passRule.rule = null;
								e.printStackTrace();
							}
							redLineRuleResult.addPassRule(passRule);
						}
					}
				}
			}
		}
		
		return redLineRuleResult;
	}
}

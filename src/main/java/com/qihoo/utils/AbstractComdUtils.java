/*
 * Provides static helpers for red-line reports. They read a result report XML into a
 * RedLineRuleResult, write that result as summary and detail rows to a database, build the rule
 * catalogue (RedLine) from a rule-definition XML, and map priorities to colors or HTML label
 * cells. getResult reads the report from red_line_report_path, so that public, non-final field
 * must name the report file before the call. getRedLine reads the rule types first and then each
 * program, with getRedLineRule producing each rule node's object. The two static path fields are
 * the only shared state.
 */
package com.qihoo.utils;

import com.qihoo.redline.RedLine;
import com.qihoo.redline.RedLineRule;
import com.qihoo.redline.RedLineRuleProgram;
import com.qihoo.redline.RedLineRuleType;
import com.qihoo.redline.command.AbstractCommand;
import com.qihoo.redline.result.RedLineErrorFile;
import com.qihoo.redline.result.RedLinePassRule;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.result.RedLineViolatedRule;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class AbstractComdUtils {

	/**
	 * Holds the JVM temporary directory from the java.io.tmpdir system property.
	 */
	public static final String USER_DIR_TMP = System.getProperty("java.io.tmpdir");

	/**
	 * Starts as the temporary directory plus a separator; getResult parses whatever path this
	 * field holds when it runs.
	 */
	public static String red_line_report_path = USER_DIR_TMP + File.separator;

	/*
	 * the method used to get the ruleresult from a report file;
	 * each rule read from the report gets its own ruletype;
	 * a report that cannot be read gives null
	 */
	public static RedLineRuleResult getRedLineRuleResultFromReportFile(String report_path) {
		// Each of the three sections, errorFiles, violatedRules and passRules, is optional; a
		// missing one simply leaves that list empty.
		RedLineRuleResult result = new RedLineRuleResult();
		try {
			XmlParser reportParser = new XmlParser(report_path, false);
			Node errorFilesNode = reportParser.getChildrenNodeOfRoot("errorFiles");
			if (null != errorFilesNode) {
				List<Node> errorFileNodes = XmlParser.getAllChildrenNodes(errorFilesNode, "file");
				for (Node errorFileNode : errorFileNodes) {
					RedLineErrorFile errorFile = new RedLineErrorFile();
					// Attribute values are copied as strings with no conversion; numeric fields
					// such as beginline stay text here.
					errorFile.file = XmlParser.getNodeAttributeValue(errorFileNode, "name");
					errorFile.programe = XmlParser.getNodeAttributeValue(errorFileNode, "programe");
					result.addRedLineErrorFile(errorFile);
				}
			}
			
			Node violatedRulesNode = reportParser.getChildrenNodeOfRoot("violatedRules");
			if (null != violatedRulesNode) {
				List<Node> violatedRuleNodes = XmlParser.getAllChildrenNodes(violatedRulesNode, "rule");
				for (Node violatedRuleNode : violatedRuleNodes) {
					RedLineViolatedRule violatedRule = new RedLineViolatedRule();
					violatedRule.begincolumn = XmlParser.getNodeAttributeValue(violatedRuleNode, "begincolumn");
					violatedRule.beginline = XmlParser.getNodeAttributeValue(violatedRuleNode, "beginline");
					violatedRule.className = XmlParser.getNodeAttributeValue(violatedRuleNode, "className");
					violatedRule.endcolumn = XmlParser.getNodeAttributeValue(violatedRuleNode, "endcolumn");
					violatedRule.endline = XmlParser.getNodeAttributeValue(violatedRuleNode, "endline");
					violatedRule.file = XmlParser.getNodeAttributeValue(violatedRuleNode, "file");
					violatedRule.method = XmlParser.getNodeAttributeValue(violatedRuleNode, "method");
					violatedRule.packageName = XmlParser.getNodeAttributeValue(violatedRuleNode, "packageName");
					violatedRule.programe = XmlParser.getNodeAttributeValue(violatedRuleNode, "programe");
					
					violatedRule.rule = new RedLineRule();
					violatedRule.rule.ruleName = XmlParser.getNodeAttributeValue(violatedRuleNode, "ruleName");
					violatedRule.rule.ruleDescription = XmlParser.getNodeAttributeValue(violatedRuleNode, "ruleDescription");
					violatedRule.rule.ruleId = XmlParser.getNodeAttributeValue(violatedRuleNode, "ruleId");
					violatedRule.rule.rulePriority = XmlParser.getNodeAttributeValue(violatedRuleNode, "rulePriority");
					// The rule's file is filled from the same "file" attribute as the violation
					// itself.
					violatedRule.rule.file = XmlParser.getNodeAttributeValue(violatedRuleNode, "file");
										
					violatedRule.rule.ruleType = new RedLineRuleType();
					violatedRule.rule.ruleType.ruleTypeDescription = XmlParser.getNodeAttributeValue(violatedRuleNode, "ruleTypeDescription");
					violatedRule.rule.ruleType.ruleTypeId = XmlParser.getNodeAttributeValue(violatedRuleNode, "ruleTypeId");
					violatedRule.rule.ruleType.ruleTypeName = XmlParser.getNodeAttributeValue(violatedRuleNode, "ruleTypeName");
					// Registers the rule with its fresh type, so the rule and type reference each
					// other.
					violatedRule.rule.ruleType.addRedLineRule(violatedRule.rule);
					violatedRule.rule.cname = XmlParser.getNodeAttributeValue(violatedRuleNode, "cname");
					violatedRule.rule.risk = XmlParser.getNodeAttributeValue(violatedRuleNode, "risk");
					result.addViolatedRule(violatedRule);					
				}
			}
			
			Node passRulesNode = reportParser.getChildrenNodeOfRoot("passRules");
			if (null != passRulesNode) {
				List<Node> passRuleNodes = XmlParser.getAllChildrenNodes(passRulesNode, "rule");
				for (Node passRuleNode : passRuleNodes) {
					// Pass rules carry no position, class or file attributes, only the programe
					// and the rule and type descriptions.
					RedLinePassRule passRule = new RedLinePassRule();
					passRule.rule = new RedLineRule();
					
					passRule.programe = XmlParser.getNodeAttributeValue(passRuleNode, "programe");
					passRule.rule.ruleName = XmlParser.getNodeAttributeValue(passRuleNode, "ruleName");
					passRule.rule.ruleDescription = XmlParser.getNodeAttributeValue(passRuleNode, "ruleDescription");
					passRule.rule.ruleId = XmlParser.getNodeAttributeValue(passRuleNode, "ruleId");
					passRule.rule.rulePriority = XmlParser.getNodeAttributeValue(passRuleNode, "rulePriority");
					
					passRule.rule.cname = XmlParser.getNodeAttributeValue(passRuleNode, "cname");
					passRule.rule.risk = XmlParser.getNodeAttributeValue(passRuleNode, "risk");
					
					passRule.rule.ruleType = new RedLineRuleType();
					
					passRule.rule.ruleType.ruleTypeDescription = XmlParser.getNodeAttributeValue(passRuleNode, "ruleTypeDescription");
					passRule.rule.ruleType.ruleTypeId = XmlParser.getNodeAttributeValue(passRuleNode, "ruleTypeId");
					passRule.rule.ruleType.ruleTypeName = XmlParser.getNodeAttributeValue(passRuleNode, "ruleTypeName");
					
					passRule.rule.ruleType.addRedLineRule(passRule.rule);
					result.addPassRule(passRule);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling quotes lets a value sit inside a single-quoted SQL literal, e.g. O'Brien
		// becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// 数值字段：只接受整数，其余写为NULL
	private static String sqlNumber(String value) {
		// Worked cases: " 5 " gives 5, "-2" gives -2, while "1.5", "" or null give the SQL keyword
		// NULL, written unquoted.
		return value != null && value.trim().matches("-?\\d+") ? value.trim() : "NULL";
	}
	
	/**
	 * Returns false if the report could not be parsed or an insert reports -1. It inserts one
	 * summary row, looks up that row's id by end date, then inserts all violations as one
	 * multi-row detail insert tied to that id.
	 */
	public static boolean getResult(HashMap<String, String> resMap) {
		boolean flag = true;
		String insert_sql="";
		String get_id_sql="";
		String insert_detail = "insert into redline_detail(detail_error_no,detail_risk_level,detail_risk_type,detail_file_path,detail_file_class,detail_err_postion,detail_rule_name,detail_rule_type,detail_rule_desc,summary_id) values";
		RedLineRuleResult result = getRedLineRuleResultFromReportFile(red_line_report_path);
		if (result == null) {
			flag = false; 		}
		
		try {
			/*--------------------------------------------------数据库的连接相关-------------------------------------------------------*/
			Q.println("=== Begin to insert DB ===");
			// Connection settings come from resource.properties on the classpath of
			// AbstractCommand's loader, using the keys host, user and pwd.
			InputStream inputStream = AbstractCommand.class.getClassLoader().getResourceAsStream("resource.properties");
			Properties p = new Properties();
			p.load(inputStream);
			inputStream.close();
			// Text fields are quoted and escaped, while the five counts go through sqlNumber and
			// stay unquoted.
			insert_sql = "insert into redline_summary(serial_no,proj_name,timeStamp,start_date,end_date,total_time,block_no,error_no,warning_no,suggestion_no,parse_expfile_no"+") values"+
					"('"+escapeSql(resMap.get("serial_no"))+"','"+escapeSql(resMap.get("proj_name"))+"','"+escapeSql(resMap.get("timeStamp"))+"','"+escapeSql(resMap.get("start"))+"','"+escapeSql(resMap.get("finish"))+"','"+escapeSql(resMap.get("costTime"))+"',"+
					sqlNumber(resMap.get("blockNumber"))+","+sqlNumber(resMap.get("failNumber"))+","+sqlNumber(resMap.get("warningNumber"))+","+sqlNumber(resMap.get("suggestNumber"))+","+sqlNumber(resMap.get("errorfilenum"))+");";
			DBConnection.connect(p.getProperty("host"), p.getProperty("user"), p.getProperty("pwd"));
			int re = DBConnection.insert(insert_sql);
			if(re == -1){
				Q.println("插入失败！");
				Q.println(insert_sql);
				flag = false;
			}
			// The summary row is found again by its end_date value, and only the first returned
			// row is used.
			get_id_sql = "SELECT id FROM redline_summary where end_date='"+escapeSql(resMap.get("finish"))+"';";
			List<HashMap<String,String>> results = DBConnection.query(get_id_sql);
			String last_id="";
		    Pattern pattern = Pattern.compile("id=(\\d+)");
		    // The id is pulled from the row map's string form with a regex. For example, a row
		    // printing as {id=42} yields 42. With no match, last_id stays empty.
		    Matcher matcher = pattern.matcher(results.get(0).toString());
			if(matcher.find()){
				last_id=matcher.group(1);
			}
			
			/*--------------------------------------------------插入内容构造sql-------------------------------------------------------*/
			if (result.violatedRuleList.size() > 0){
				String all_inserts = "";
				int insert_jug=0;
				for (RedLineViolatedRule rule : result.violatedRuleList) {
					
					/*---------------------明细内容-------------------------------*/
					String[] arr = rule.file.split("\\\\");
					// Joins type id and rule id, e.g. type 3 and rule 12 give "3-12".
					String error_no = rule.rule.ruleType.ruleTypeId+"-"+rule.rule.ruleId; //错误码
					
					String risk_level = rule.rule.rulePriority;//风险等级
					String risk_type = rule.rule.risk;//风险类型
					String file_path = arr[arr.length-1];//文件路径
					String file_class = rule.className;//类
					String err_postion = "行："+ rule.beginline + "至 " + "行："+rule.endline;//错误位置
					String rule_name = rule.rule.ruleName;//规则名
					String rule_type = rule.rule.ruleType.ruleTypeName;//规则类型
					String rule_desc = rule.rule.ruleDescription;//规则描述
					String summary_id = last_id;//汇总表id
					// Each tuple ends with a comma; summary_id is inserted unquoted because it is
					// expected to be digits.
					all_inserts += "('"+escapeSql(error_no)+"',"+sqlNumber(risk_level)+",'"+escapeSql(risk_type)+"','"+escapeSql(file_path)+"','"+escapeSql(file_class)+"','"+escapeSql(err_postion)+"','"+escapeSql(rule_name)+"','"+escapeSql(rule_type)+"','"+escapeSql(rule_desc)+"',"+summary_id+"),";
				}
				// Drops the trailing comma from the last tuple before appending the semicolon,
				// e.g. "(a),(b)," becomes "(a),(b)".
				insert_jug = DBConnection.insert(insert_detail+all_inserts.substring(0,all_inserts.length()-1)+";");
				if(insert_jug == -1){
					Q.println("Insert unsuccessful，Please check the sql: "+insert_sql);
					flag = false;
				}
			}
			DBConnection.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	public static String getColor(RedLineRule rule) {
		// rulePriority must be an integer string; Integer.valueOf throws NumberFormatException
		// otherwise, null included.
		int priority = Integer.valueOf(rule.rulePriority);
		return getColor(priority);
	}

	/**
	 * Priorities 0 to 3 each have their own color; any other value, negative or above 3, falls to
	 * the last branch.
	 */
	public static String getColor(int priority) {
		String color = "";
		if (priority == 1) {
			color = "#dd4b39";
		} else if (priority == 2) {
			color = "#e08e0b";
		} else if (priority == 3) {
			color = "#367fa9";
		} else if (priority == 0) {
			color = "#1A2226";
		} else {
			color = "#00acd6";
		}
		return color;
	}

	/**
	 * Each cell starts with a hidden anchor holding the priority digit. Labels 1 to 3 come from
	 * the resource bundle keys risk, warning and suggestion, and 0 uses the fixed text Block. Any
	 * other priority yields exactly the same cell as 3, hidden digit 3 included.
	 */
	public static String getColorButton(int priority) {
		String color = "";
		if (priority == 1) {
			color = "<td><a style=\"display:none\">1</a><span class=\"label label-danger\" >"
					+ AbstractCommand.resourceBundle.getString("risk") + "</span></td>";
		} else if (priority == 2) {
			color = "<td><a style=\"display:none\">2</a><span class=\"label label-warning\">"
					+ AbstractCommand.resourceBundle.getString("warning") + "</span></td>";
		} else if (priority == 3) {
			color = "<td><a style=\"display:none\">3</a><span class=\"label label-primary\">"
					+ AbstractCommand.resourceBundle.getString("suggestion") + "</span></td>";
		} else if (priority == 0) {
			color = "<td><a style=\"display:none\">0</a><span class=\"label label-default\" >"+"Block"+"</span></td>";
		} else {
			color = "<td><a style=\"display:none\">3</a><span class=\"label label-primary\">"
					+ AbstractCommand.resourceBundle.getString("suggestion") + "</span></td>";
		}
		return color;
	}

	/**
	 * A set entry matches by equality or, if it ends in ".*", by prefix. For example, "com.a.*" is
	 * cut to "com.a", which matches both "com.a" and "com.a.b".
	 */
	public static boolean isContainPackage(Set<String> packageSet, String packageString) {
		for (String pString : packageSet) {
			if (pString.equals(packageString)) {
				return true;
			} else if (pString.endsWith(".*")) {
				String newpstr = pString.substring(0, pString.length() - 2);
				if (packageString.startsWith(newpstr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * First collects every ruleType declared under the root's ruleTypes, with description text, id
	 * and name. Then, for each program node, it links that program's rules to those types by name.
	 */
	public static RedLine getRedLine(XmlParser redLineParser) {
		RedLine redline = new RedLine();

		List<RedLineRuleType> allRuleTypes = new ArrayList<RedLineRuleType>();
		Node ruleTypesNode = redLineParser.getChildrenNodeOfRoot("ruleTypes");
		List<Node> ruleTypes = XmlParser.getChildrenNodes(ruleTypesNode, "ruleType");

		for (Node ruleTypeNode : ruleTypes) {
			RedLineRuleType ruleType = new RedLineRuleType();

			Node descNode = XmlParser.getChildrenNode(ruleTypeNode, "description");
			ruleType.ruleTypeDescription = descNode.getTextContent();

			ruleType.ruleTypeId = XmlParser.getNodeAttributeValue(ruleTypeNode, "id");
			ruleType.ruleTypeName = XmlParser.getNodeAttributeValue(ruleTypeNode, "name");

			allRuleTypes.add(ruleType);
		}
		redline.types = allRuleTypes;

		List<Node> programs = redLineParser.getAllNodesFromRoot("program");
		for (Node programNode : programs) {
			RedLineRuleProgram ruleProgram = new RedLineRuleProgram();
			ruleProgram.name = XmlParser.getNodeAttributeValue(programNode, "name");
			List<Node> typeNodes = XmlParser.getAllChildrenNodes(programNode, "ruleType");
			for (Node typeNode : typeNodes) {
				String ruleTypeName = XmlParser.getNodeAttributeValue(typeNode, "name");
				List<Node> ruleNodes = XmlParser.getAllChildrenNodes(typeNode, "rule");
				// A type listed under a program with no rule children adds nothing to that
				// program.
				if (0 == ruleNodes.size()) {
					continue;
				}
				for (RedLineRuleType redLineRuleType : allRuleTypes) {
					// Names are compared case-insensitively, and a type name declared under the
					// program but absent from the catalogue is skipped silently.
					if (redLineRuleType.ruleTypeName.equalsIgnoreCase(ruleTypeName)) {
						try {
							// The program and rules are set on the clone rather than on the
							// catalogue entry in allRuleTypes, which stays program-free.
							RedLineRuleType ruleType = (RedLineRuleType) redLineRuleType.clone();
							ruleType.redLineRuleProgram = ruleProgram;
							for (Node ruleNode : ruleNodes) {
								RedLineRule rule = getRedLineRule(ruleNode);
								rule.ruleType = ruleType;
								ruleType.addRedLineRule(rule);
								ruleProgram.addRuleTypes(ruleType);
							}
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The program is added even when none of its types matched the catalogue.
			redline.addRedLineRuleProgram(ruleProgram);
		}
		return redline;
	}

	public static RedLineRule getRedLineRule(Node ruleNode) {
		RedLineRule rule = new RedLineRule();

		Node descNode = XmlParser.getChildrenNode(ruleNode, "description");
		// The description child must exist; its text is trimmed, unlike the untrimmed type
		// description in getRedLine.
		rule.ruleDescription = descNode.getTextContent().trim();
		rule.ruleId = XmlParser.getNodeAttributeValue(ruleNode, "id");
		rule.ruleName = XmlParser.getNodeAttributeValue(ruleNode, "name");
		rule.cname = XmlParser.getNodeAttributeValue(ruleNode, "cname");
		rule.risk = XmlParser.getNodeAttributeValue(ruleNode, "risk");
		// Priority is stored as the raw attribute string; getColor later parses it as an integer.
		rule.rulePriority = XmlParser.getNodeAttributeValue(ruleNode, "priority");

		return rule;
	}

}

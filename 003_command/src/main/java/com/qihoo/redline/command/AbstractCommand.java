package com.qihoo.redline.command;

import com.qihoo.main.Main;
import com.qihoo.redline.b_2;
import com.qihoo.redline.e.b;
import com.qihoo.redline.e.c;
import com.qihoo.utils.XmlParser;
import com.qihoo.utils.d;
import com.qihoo.utils.e;
import com.qihoo.utils.f;
import com.qihoo.utils.h;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.w3c.dom.Node;

/**
 * 抽象命令类
 */
public abstract class AbstractCommand implements a {
	/**
	 * All command state is static, so every instance in one JVM shares these settings and the last
	 * write wins.
	 */
	public static boolean debug = false;
	public static final String tempDir = System.getProperty("java.io.tmpdir");
	/**
	 * Static and shared. a() appends "RedLineReport_<timeStamp>.xml" to this value with +=, so a()
	 * must run only once per process.
	 */
	private static String reportPath = tempDir + File.separator;/*扫描结果xml路径*/
	private static String ruleXmlPath = "xml/RedLineRule_All_zh_CN.xml";/*规则文件*/
	protected static String reportSaveDir = null;/*扫描报告路径*/
	protected static String reportFileName = null; /*扫描报告文件名*/
	protected static String configPath = null; /*配置文件路径*/
	private static String serialNo = null; /*序列号*/
	protected static String userName = null; /*扫描人*/
	private static String timeStamp = null;/* 扫描开始时间*/
	protected static String projectName = null; /*项目名称*/
	private static String taskName = null;/*任务名称*/
	protected static Boolean configFromResource = false;
	/*****配置文件参数******/
	protected static String scanSrcDir = null;/*项目源码路径*/
	protected static String tokens = null;/*CPD 相同字符个数*/
	protected static String language = "java";/*CPD 扫描代码语言*/
	protected static String format = "xml";/*CPD 扫描结果类型*/
	protected static String excludeCpd = null;/*CPD 过滤扫描文件*/
	/*****配置文件参数******/
	private String[] args;/*外部赋值*/
	/**
	 * Filled only in b(), and only when the tokens check passes. Otherwise it stays empty.
	 */
	protected ArrayList<String> commandArgs = new ArrayList<>();/*CPD命令参数*/
	public String[] scanTypes = null;
	protected String[] extraTypes = null;
	private XmlParser ruleParser;
	protected b_2 ruleSet;/*规则参数类*/
	protected boolean initialized = false;
	private static boolean hasEqualsArgs =false;
	/*报告语言变量*/
	public static Locale reportLocale;
	public static Locale defaultLocale;
	public static ResourceBundle bundle;/** 资源文件  */

	/**
	 * 初始化参数
	 *@param args 外部可选参数
	 */
	public AbstractCommand(final String[] args) {
		this.args = args;
       // Only the first argument that starts with "timestamp", in any case, sets the timestamp,
       // and the loop stops there. Each argument before it resets the value to the current time in
       // milliseconds. An empty array leaves timeStamp null until b() gives it a default.
       for(String string: args){
			 String key = string.trim();
			String keyWords=key.toLowerCase();
		   if (keyWords.startsWith("timeStamp".toLowerCase())) {
			   timeStamp = valueAfterEquals(string.trim());
			   // The value is taken from the lowercased argument, so it replaces the
			   // case-preserving value read on the line above.
			   timeStamp = keyWords.split("=")[1];
			   break;
		   } else {
			   timeStamp = String.valueOf(System.currentTimeMillis());
		   }
	   }
  }


	/**
	 * 初始化环境
	 */
	@Override
	public boolean a()  {
			/*获取默认情况下的locale*/
			defaultLocale = Locale.getDefault();
			/*初始化扫描报告*/
			reportPath += ("RedLineReport_" + timeStamp + ".xml");
			/*删除已存在的xml*/
				boolean isNeedDeleteXml = e.c(reportPath);
				if (isNeedDeleteXml) {
					e.b(reportPath);
				}
			XmlParser.b(reportPath, "redline");
			return true;
    }


	/**
	 * 解析xml配置参数
	 */
	@Override
	public boolean b() {
		/*参数为空时*/
		if (h.a(args)) {
			/*打印使用说明*/
			d.a();
			return false;
		}
		// hasEqualsArgs is static and is only ever set to true. A single argument containing "="
		// switches the whole array to key=value parsing, and the flag stays set for later
		// instances.
		for (int index = 0; index < args.length; index++) {
			if (args[index].contains("=")) {
				hasEqualsArgs = true;
			}
		}
		if (hasEqualsArgs) {
			for (String i : args) {
				String localStr = i.trim().toLowerCase();
				String key = null;
				// Keys are lowercased, so case is ignored when matching. An argument such as "-s="
				// splits to a single element, so it gets no key and is skipped.
				if (localStr.split("=").length > 1) {
					key = localStr.split("=")[0];
				} else {
					key = null;
				}
				if (key != null) {
					switch (key) {
						case "-s":
						case "scansrcdir":
							scanSrcDir = valueAfterEquals(i.trim());
							break;
						case "-c":
						case "config":
							configPath = valueAfterEquals(i.trim());
							break;
						case "-p":
						case "proj_name":
							projectName = valueAfterEquals(i.trim());
							break;
						case "exclude":
							break;
						case "tokens":
							tokens = valueAfterEquals(i.trim());
							break;
						case "ndb":
							Boolean ndb = true;
							tokens = valueAfterEquals(i.trim());
							break;
						case "language":
							language = valueAfterEquals(i.trim());
							break;
						case "format":
							format = valueAfterEquals(i.trim());
							break;
						case "-debug":
							debug = Boolean.parseBoolean(valueAfterEquals(i.trim().toLowerCase()));
							break;
						case "-n":
						case "reportfilename":
							reportFileName = valueAfterEquals(i.trim());
							break;
						case "-r":
						case "reportsavedir":
							reportSaveDir = valueAfterEquals(i.trim());
							break;
						case "-u":
						case "user":
							userName = valueAfterEquals(i.trim());
							break;
						case "task":
							taskName = valueAfterEquals(i.trim());
							break;
						case "serial_no":
							serialNo = valueAfterEquals(i.trim());
							break;
						case "scantypes":
							String scanTypeString = valueAfterEquals(i.trim());
							if (!h.c(scanTypeString)) {
								// Types are separated by "+", so "a+b" gives ["a", "b"].
								scanTypes = scanTypeString.split("\\+");
							}
							break;
						case "mailtitle":
							break;
						case "debug":
							debug = Boolean
									.parseBoolean(valueAfterEquals(i.trim().toLowerCase()));
							break;
						case "defaultmails":
							break;
						case "timestamp":
							timeStamp = valueAfterEquals(i.trim());
							break;
					}
				}
			}
			if (scanSrcDir == null) {

			}
		} else {
			/*解析外部参数 */
			Args4j args4j = new Args4j(args);
			args4j.getArguments();
			if (scanSrcDir == null) {

			}
		}
		/*初始化报告文件名*/
		if (reportFileName == null) {
			reportFileName = "testReport";
		}
		/*初始化配置文件，是否打印使用说明*/
		try {
			if (h.c(configPath)) {
				configPath = "xml/RedLineConfiguration.xml";/*默认配置文件*/
			} else if (!e.c(configPath)) {
				/*用户配置文件不存在*/
				d.f();
			}
			// The flag is true exactly when the path starts with "xml/", which includes the
			// default configuration path.
			if (configPath.startsWith("xml/")) {
				configFromResource = true;
			} else {
				configFromResource = false;
			}
			XmlParser xmlParser = new XmlParser(configPath, configFromResource);
			Node configNode = xmlParser.e("args");
			// The configuration file is read after the command-line arguments. A scanTypes value
			// found there replaces the "scantypes" argument. When the file gives none, or parsing
			// fails, the argument's value is kept.
			String scanTypesString = XmlParser.c(configNode, "scanTypes");
			if (scanTypesString != null) {
				scanTypes = scanTypesString.split("\\+");
			}
		} catch (Exception e) {
			e.printStackTrace();
			h.d("解析：" + configPath + "失败");
		}
		boolean isOffical = Main.a;
		/*初始化扫描报告输出路径*/
		if (h.a(reportSaveDir)) {
			/*打印使用说明*/
			d.b();
		}
		/*输出路径不存在时*/
		if (!e.d(reportSaveDir)) {
			/*打印使用说明*/
			d.c();
		}
		/*初始化扫描报告名*/
		if (h.a(reportFileName)) {
			h.d("reportFileName is null");
		}
		/*初始化扫描规则*/
		if (h.a((scanTypes))) {
			h.d("scanTypes is null");
		}
		/*初始源码路径*/
		if (h.a(scanSrcDir)) {
			/*打印使用说明*/
			d.d();
		}
		/*源码路径不存在*/
		if (!e.d(scanSrcDir) && !e.c(scanSrcDir)) {
			/*打印使用说明*/
			d.e();
		}

		if (h.a(serialNo)) {
			serialNo = "1";
		}
		if (h.a(userName)) {
			userName = "tester";
		}
		if (h.a(timeStamp)) {
			timeStamp = "1448211111";
		}
		if (h.a(projectName)) {
			projectName = "test";
		}
		// This runs after projectName gets its default, so with neither value given the task name
		// becomes "test".
		if (h.a(taskName)) {
			/*如果用户没有填写扫描任务名称，默认等于项目名*/
			taskName = projectName;
		}
		if (h.a(tokens) || !h.e(tokens)) {
			/*打印使用说明*/
			d.a();
		} else {
			// The CPD arguments are flag/value pairs, in this order. With tokens "50" the list is
			// --minimum-tokens 50 --language java --files <scanSrcDir> --format xml. In key=value
			// mode tokens has no default and must be given; the args4j path defaults it to "50".
			commandArgs.add("--minimum-tokens");
			commandArgs.add(tokens);
			commandArgs.add("--language");
			commandArgs.add(language);
			commandArgs.add("--files");
			commandArgs.add(scanSrcDir);
			commandArgs.add("--format");
			commandArgs.add(format);
		}
		/*源码路径*/
		if (scanSrcDir != null) {
			// The result depends only on whether a source path was set. The earlier checks do not
			// change it.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 读取等号后面的值
	 */

	protected static String valueAfterEquals(String str) {
		// Only the part between the first and second "=" is returned. For example "a=b=c" gives
		// "b", and "key=" gives null, because split drops trailing empty strings.
		return (str.split("=").length > 1 ? (str.split("=")[1]) : null);
	}

	/**
	 * 初始化规则集
	 *@return 执行结果
	 */
	@Override
	public boolean c() {
		try {
			/*分析规则xml文件*/
			ruleParser = new XmlParser(ruleXmlPath, true);
			// Any failure while building the rule set is rethrown as com.qihoo.redline.b.a, so
			// callers never get false from this method.
			ruleSet = com.qihoo.utils.a.a(ruleParser);
		} catch (Exception e) {
			throw new com.qihoo.redline.b.a("解析xml/RedLineRule_All.xml规则文件错误！");
		}
		return true;
	}


	/**
	 * 将扫描结果写入xml
	 *@param result 扫描结果
	 *@return 执行结果
	 */
	@Override
	public final boolean a(final com.qihoo.redline.e.d result) {
		// This opens the file at reportPath, whose name is completed in a(), so a() must run
		// before this method.
		try {
			XmlParser xmlParser = new XmlParser(reportPath, false);
			/*扫描出错的文件*/
			if (result.c.size() > 0) {
				Node errorFilesNode = xmlParser.e("errorFiles");
				if (errorFilesNode == null) {
					errorFilesNode = xmlParser.a("errorFiles");
				}
				for (b file : result.c) {
					Map map = new HashMap<>();
					map.put("name", file.a);
					map.put("programe", file.b);
					xmlParser.a(errorFilesNode, "file",
							map);
				}
			}
			xmlParser.b();
			writeViolatedRules(xmlParser, result);
			writePassRules(xmlParser, result);
			writeCpd(xmlParser, result);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 保存不通过的规则
	 *@param parser xml操作对象
	 *@param result 扫描结果
	 */

	private static void writeViolatedRules(XmlParser parser, com.qihoo.redline.e.d result) {
		if (result.a.size() > 0) {
			Node violatedRules = parser.e("violatedRules");
			if (violatedRules == null) {
				violatedRules = parser.a("violatedRules");
			}
			for (com.qihoo.redline.e.e violation : result.a) {
				Map map = new HashMap<>();
				map.put("ruleTypeName", violation.i.h.a);
				map.put("ruleTypeId", violation.i.h.b);
				map.put("ruleTypeDescription", violation.i.h.c);
				map.put("ruleName", violation.i.a);
				map.put("ruleId", violation.i.b);
				map.put("rulePriority", violation.i.f);
				map.put("ruleDescription", violation.i.c);
				map.put("className", violation.g);
				map.put("method", violation.h);
				map.put("packageName", violation.f);
				map.put("file", null);
				map.put("beginline", violation.b);
				map.put("endline", violation.c);
				map.put("begincolumn", violation.d);
				map.put("endcolumn", violation.e);
				map.put("programe", violation.a);
				map.put("cname", violation.i.d);
				map.put("risk", violation.i.e);
				parser.a(violatedRules, "rule", map);
			}
		}
		parser.b();
	}

	/**
	 * 保存通过的规则
	 *@param parser xml操作对象
	 *@param result 扫描结果
	 */
	private static void writePassRules(XmlParser parser, com.qihoo.redline.e.d result) {
		if (result.b.size() > 0) {
			Node passRulesNode = parser.e("passRules");
			if (passRulesNode == null) {
				passRulesNode = parser.a("passRules");
			}

			for (c passRule : result.b) {
				Map map = new HashMap<>();
				map.put("ruleTypeName", passRule.a.h.a);
				map.put("ruleTypeId", passRule.a.h.b);
				map.put("ruleTypeDescription", passRule.a.h.c);
				map.put("ruleName", passRule.a.a);
				map.put("ruleId", passRule.a.b);
				map.put("rulePriority", passRule.a.f);
				map.put("ruleDescription", passRule.a.c);
				map.put("cname", passRule.a.d);
				map.put("cname", passRule.a.d);
				map.put("risk", passRule.a.e);
				parser.a(passRulesNode, "rule", map);
			}
		}
		parser.b();
	}

	/**
	 * 保存cpd检测结果
	 *@param parser xml操作对象
	 *@param result 扫描结果
	 */
	private static void writeCpd(XmlParser parser, com.qihoo.redline.e.d result) {
		if (result.d.size() > 0) {
			Node cpdResult = parser.e("pmd-cpd");
			if (cpdResult == null) {
				cpdResult = parser.a("pmd-cpd");
			}
			for (com.qihoo.redline.e.a duplication : result.d) {
				Map map = new HashMap<>();
				map.put("lines", duplication.a);
				map.put("tokens", duplication.b);
				Node dupReports = parser.a(cpdResult, "duplication", map);
				for (f cPDFileBean : duplication.c) {
					Map fileMap = new HashMap<>();
					fileMap.put("line", cPDFileBean.a_3);
					fileMap.put("path", cPDFileBean.b_3);
					parser.a(dupReports, "file", fileMap);
				}
				String codefragment = duplication.d;
				parser.a(dupReports, "codefragment", (Map) null,  codefragment);
			}
		}
		parser.b();
	}


	/**
	 * 生成htmlreport
	 */

	public static void generateReport(Comparator sortedViolationHashMap, String startTime,
									  String endTime, long elapsedTime, com.qihoo.redline.e.d result) {
		/*当没有扫描结果时直接返回*/
		if (result == null) {
			return;
		}
		/*###########分别输出中文和英文HTML扫描报告##############*/
		writeReportHtml(result, startTime, endTime, elapsedTime, 1);
		writeReportHtml(result, startTime, endTime, elapsedTime, 2);
		/*保存为HTML文件*/
		if (reportSaveDir != null && reportFileName != null) {
			/*将资源文件复制到输出文件目录*/
			String jsPath = reportSaveDir.replace("\\", "/") + "/js/";
			String cssPath = reportSaveDir.replace("\\", "/") + "/css/";
			// A failed copy is ignored, so the JSON report is still written.
			try {
				com.qihoo.utils.c.a("/html/js/bootstrap.min.js", jsPath + "bootstrap.min.js");
				com.qihoo.utils.c.a("/html/js/dataTables.bootstrap.min.js", jsPath + "dataTables.bootstrap.min.js");
				com.qihoo.utils.c.a("/html/js/jquery-2.2.3.min.js", jsPath + "jquery-2.2.3.min.js");
				com.qihoo.utils.c.a("/html/js/jquery.dataTables.min.js", jsPath + "jquery.dataTables.min.js");
				com.qihoo.utils.c.a("/html/js/Chart.min.js", jsPath + "Chart.min.js");
				com.qihoo.utils.c.a("/html/js/aes.js", jsPath + "aes.js");
				com.qihoo.utils.c.a("/html/js/pbkdf2.js", jsPath + "pbkdf2.js");
				com.qihoo.utils.c.a("/html/css/AdminLTE.min.css", cssPath + "AdminLTE.min.css");
				com.qihoo.utils.c.a("/html/css/bootstrap.min.css", cssPath + "bootstrap.min.css");
				com.qihoo.utils.c.a("/html/css/dataTables.bootstrap.css", cssPath + "dataTables.bootstrap.css");
				com.qihoo.utils.c.a("/html/css/details_close.png", cssPath + "details_close.png");
				com.qihoo.utils.c.a("/html/css/details_open.png", cssPath + "details_open.png");
				com.qihoo.utils.c.a("/html/css/feedback.gif", cssPath + "feedback.gif");
				com.qihoo.utils.c.a("/html/css/ThreeIcon.png", cssPath + "ThreeIcon.png");
			} catch (Exception e) {

			}
		}
		/*输出json报告*/
		writeJsonReport(result);
		System.out.println("All Done!");
	}


	/**
	 * 对扫描结果分析并输出Html格式扫描报告
	 *@param language 1为英文，其他为中文
	 */
	private static void writeReportHtml(com.qihoo.redline.e.d result, String startTime,
										String endTime, long elapsedTime, int language) {
		h.a((Object) "003");
		try {
			String reportPathLoc = "/html/testResult";/*本地化路径*/
			String htmlPath = ".html";
			if (language == 1) {
				reportLocale = new Locale("en", "US");
			} else {
				reportLocale = new Locale("zh", "CN");
			}

			bundle = ResourceBundle.getBundle("resource.testResult",
					reportLocale);
			/*重新赋值规则文件*/
			ruleXmlPath = "xml/RedLineRule_All_" + reportLocale.getLanguage()
					+ "_" + reportLocale.getCountry() + ".xml";
			/*报告本地化后缀*/
			String localeSuffix = "_" + reportLocale.getLanguage() + "_"
					+ reportLocale.getCountry() + htmlPath;
			reportPathLoc += localeSuffix;/*初始化html报告路径*/
			/*初始化公共规则库中信息*/
			fillRuleInfo(result, ruleXmlPath);
			h.a((Object) "004");
			/*生成扫描报告内容*/
			InputStream inputStream = AbstractCommand.class.getResourceAsStream(reportPathLoc);
			Source source = new Source(inputStream);
			OutputDocument outputDocument = new OutputDocument(source);
			/*初始化扫描结果切换的页面，区分中英文*/
			Element engHtml = source.getElementById("english");
			Element cnHtml = source.getElementById("chinese");
			// The page written in the default locale gets the plain file name, and the other page
			// gets a locale suffix. With default en_US and "testReport", the links get
			// "testReport" and "testReport_zh_CN". The text is inserted at the start of the
			// existing href value.
			if (defaultLocale.toLanguageTag().equalsIgnoreCase(
					new Locale("en", "US").toLanguageTag())) {
				outputDocument.insert(engHtml.getAttributes().get("href")
						.getValueSegment().getBegin(), reportFileName);
				outputDocument.insert(cnHtml.getAttributes().get("href")
						.getValueSegment().getBegin(), reportFileName + "_"
						+ "zh_CN");
			} else {
				outputDocument.insert(engHtml.getAttributes().get("href")
						.getValueSegment().getBegin(), reportFileName + "_"
						+ "en_US");
				outputDocument.insert(cnHtml.getAttributes().get("href")
						.getValueSegment().getBegin(), reportFileName);
			}
			/*扫描结果*/
			Element totalresults = source.getElementById("totalresults");
			Element totalresult = source.getElementById("totalresult");
			h.a((Object) "005");
			/*项目类型*/
			Element typestable = source.getElementById("typestable");
			Element typesRule = source.getElementById("typesRule");

			/*项目重复代码*/
			Element cpdtable = source.getElementById("cpdtable");
			Element duplications = source.getElementById("duplications");

			/*项目统计*/
			Element countDetail = source.getElementById("CountNum");

			/*插入扫描项目路径*/
			Element srcDir = source.getElementById("srcDir");
			outputDocument.insert(srcDir.getContent().getBegin(),
					bundle.getString("projectpath") + "</td><td>"
							+ scanSrcDir + "</td></tr>");

			/*文件个数统计*/
			h.a((Object) "006");
			File sourceDir = new File(scanSrcDir);
			List fileList = null;
			if (com.qihoo.utils.b.a.size() > 0) {
				fileList = com.qihoo.utils.b.a;
			} else {
				fileList = com.qihoo.utils.b.a(sourceDir);
			}
			int numberOfFile = fileList.size();
			List codesLineList = com.qihoo.utils.b.d(sourceDir);
			int numberOfLines = 0;
			// Each entry must be an Integer or the cast throws. For example [10, 25] gives 35, and
			// the sum is an int.
			for (int index = 0; index < codesLineList.size(); index++) {
				numberOfLines += (Integer) codesLineList.get(index);
			}
			h.a((Object) "007");
			/*扫描时间统计*/
			String startTimeStr = "";
			// The first row has no opening "<tr>"; the markup at the end of totalresult must
			// supply it.
			startTimeStr = "<td>" + bundle.getString("starttime") + "</td><td>"
					+ startTime + "</td></tr>";
			startTimeStr += "<tr><td>" + bundle.getString("endtime")
					+ "</td><td>" + endTime + "</td></tr>";
			startTimeStr += "<tr><td>" + bundle.getString("elapsedtime")
					+ "</td><td>" + h.a(elapsedTime) + "</td></tr>";

			startTimeStr += "<tr><td>" + bundle.getString("projectname")
					+ "</td><td>" + projectName + "</td></tr>";
			startTimeStr += "<tr><td>" + bundle.getString("submitter")
					+ "</td><td>" + userName + "</td></tr>";
			startTimeStr += "<tr><td>" + bundle.getString("files")
					+ "</td><td>" + numberOfFile + "</td></tr>";
			startTimeStr += "<tr><td>" + bundle.getString("codelines")
					+ "</td><td>" + numberOfLines + "</td></tr>";
			String qqInf = "<tr><td>" + bundle.getString("contacts")
					+ "</td>";
			if (reportLocale.getLanguage().equalsIgnoreCase("en")) {
				qqInf +=
						"<td>"
								+ bundle.getString("feedbackemail")
								+ "："
								+ "feedback@redline.example"
								+ "</td></tr>";
			} else {
				qqInf += "<td>"
						+ bundle
						.getString("qqgroup")
						+ "："
						+ "<a target='_blank' href='http://shang.qq.com/wpa/qunwpa?idkey=YOUR_GROUP_IDKEY'><img border='0' src='http://pub.idqqimg.com/wpa/images/group.png' alt='"
						+ bundle.getString("groupnumber") + "："
						+ "100000000" + "' title='"
						+ bundle.getString("groupnumber") + "："
						+ "100000000" + "'></a></br>"
						+ bundle.getString("feedbackemail") + "："
						+ "feedback@redline.example" + "</td></tr>";
			}
			startTimeStr += qqInf;
			outputDocument.insert(totalresult.getEnd(), startTimeStr
					+ "</tbody>");
			outputDocument.insert(totalresults.getEnd(), "<br/>");

			/*对html文件中的非扫描数据替换完成*/

			/*规则类型*/
			int riskRule = 0;
			int warnRule = 0;
			int infoRule = 0;
			int blockRule = 0;

			/*将扫描结果插入html文档*/
			h.a((Object) "008");
			for (com.qihoo.redline.e.e violation : result.a) {
				Map<String, String> map = new HashMap<String, String>();
				// Priority "0" is block, "1" is risk, "2" is warning, and any other value, such as
				// "3", counts as a suggestion.
				if (violation.i.f.equalsIgnoreCase("1")) {
					riskRule++;
				} else if (violation.i.f.equalsIgnoreCase("2")) {
					warnRule++;
				} else if (violation.i.f.equalsIgnoreCase("0")) {
					blockRule++;
				} else {
					infoRule++;
				}
			}
			String strCountRule = "<ul id='CountNum' class='nav nav-stacked'>";
			strCountRule += "<li><a href='javascript:void(0);' class='gotodetails'>Block<span class='pull-right badge bg-black'>"
					+ blockRule + "</span></a></li>";
			strCountRule += "<li><a href='javascript:void(0);' class='gotodetails'>"
					+ bundle.getString("risk")
					+ "<span class='pull-right badge bg-red'>"
					+ riskRule
					+ "</span></a></li>";
			strCountRule += "<li><a href='javascript:void(0);' class='gotodetails'>"
					+ bundle.getString("warning")
					+ "<span class='pull-right badge bg-orange'>"
					+ warnRule + "</span></a></li>";
			strCountRule += "<li><a href='javascript:void(0);' class='gotodetails'>"
					+ bundle.getString("suggestion")
					+ "<span class='pull-right badge bg-blue'>"
					+ infoRule + "</span></a></li>";
			strCountRule += "</ul>";
			// The replacement keeps id "CountNum", so the element can still be found by the same
			// id.
			outputDocument.replace(countDetail, strCountRule);
			/*规则监测结果*/
			h.a((Object) "009");
			String errorsStr = e.a(result);
			outputDocument.insert(typesRule.getEnd(), "</thead><tbody>"
					+ errorsStr + "</tbody>");
			outputDocument.insert(typestable.getEnd(), "<br/>");
			/*代码复用信息*/
			String cpdsStr = e.b(result);
			outputDocument.insert(duplications.getEnd(), "</thead><tbody>"
					+ cpdsStr + "</tbody>");
			outputDocument.insert(cpdtable.getEnd(), "<br/>");
			String outputStr = outputDocument.toString();
			h.a((Object) "010");
			/*保存为HTML文件*/
			if (reportSaveDir != null && reportFileName != null) {
				String curReportFileName = reportFileName;
				/*输出文件目录*/
				File outputDir = new File(reportSaveDir);
				/*如果输出目录已经存在，则删除旧报告，否则创建目录*/
				if (outputDir.exists()) {
					File[] files = outputDir.listFiles();
					for (File file : files) {
						if (file.getName().equalsIgnoreCase(
								curReportFileName + localeSuffix + ".html")) {
							/*删掉之前的扫描结果*/
							file.delete();
						}
					}
				} else if (!outputDir.exists()) {
					// mkdir creates only the last directory level, so the parent directory must
					// already exist.
					outputDir.mkdir();
				}
				h.a((Object) "011");
				/*输出文件名*/
				String outputFileName = "";
				// The output name uses the same rule as the links: "testReport.html" for the
				// default locale, otherwise "testReport_zh_CN.html" or "testReport_en_US.html".
				if (defaultLocale.toLanguageTag().equalsIgnoreCase(
						reportLocale.toLanguageTag())) {

					/*报告为本地语言*/
					outputFileName = curReportFileName + ".html";
				} else {
					outputFileName = curReportFileName + localeSuffix;
				}
				File outputFile = new File(reportSaveDir, outputFileName);
				PrintWriter out = new PrintWriter(outputFile, "utf-8");
				out.print(outputStr);
				out.flush();
				out.close();
			}
			h.a((Object) "012");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * 用xml中规则扩充扫描结果信息
	 *@param result 扫描结果
	 *@param ruleXmlPath 规则路径
	 */

	private static void fillRuleInfo(com.qihoo.redline.e.d result, String ruleXmlPath) {
		/*初始化规则解析*/
		XmlParser parser = new XmlParser(ruleXmlPath, true);
		// Rules are matched by name. A violation with no matching rule keeps the cname, risk and
		// description it already had.
		for (com.qihoo.redline.e.e violation : result.a) {
			Node singleRule = XmlParser.a(parser.a(),
					"rule", "name", violation.i.a);
			if (singleRule != null) {
				violation.i.d = XmlParser.d(singleRule,
						"cname");
				violation.i.e = XmlParser.d(singleRule,
						"risk");
				violation.i.c = XmlParser.c(singleRule,
						"description");
			}
		}
	}

	private static void writeJsonReport(com.qihoo.redline.e.d result) {
		if (reportSaveDir != null && reportFileName != null) {
			String curReportFileName = reportFileName;
			File outputDir = new File(reportSaveDir);
			// Every file whose name starts with the report name and ends in "json" is deleted, so
			// "testReport_old.json" goes as well as "testReport.json".
			for (File file : outputDir.listFiles()) {
				if (file.getName().startsWith(curReportFileName)
						&& file.getName().endsWith("json")) {
					/*删掉旧的json扫描结果*/
					file.delete();
				}
			}
			String outputFileName = "";
			outputFileName = curReportFileName + ".json";
			String filePath = reportSaveDir + "/" + outputFileName;

			JSONArray blockList = new JSONArray();
			JSONArray riskList = new JSONArray();
			JSONArray warnList = new JSONArray();
			JSONArray infoList = new JSONArray();
			JSONObject blockRuleJson = new JSONObject();
			JSONObject riskRuleJson = new JSONObject();
			JSONObject warnRuleJson = new JSONObject();
			JSONObject infoRuleJson = new JSONObject();

			int blockNum = 0;
			int riskNum = 0;
			int warnNum = 0;
			int infoNum = 0;
			for (com.qihoo.redline.e.e violation : result.a) {
				// Each severity has its own 1-based "no" counter, stored as a string.
				if (violation.i.f.equalsIgnoreCase("0")) { // "0" 为 阻断（block）类型漏洞
					blockNum += 1;
					blockRuleJson.put("no", String.valueOf(blockNum));
					blockRuleJson.put("classname", violation.g);
					blockRuleJson.put("filepath", violation.i.g);
					blockRuleJson.put("rulename", violation.i.d);
					blockRuleJson.put("ruleDescription",
							h.b(violation.i.c));
					blockRuleJson.put("docurl",
							"http://docs.redline.example/document.html#"
									+ violation.i.h.a + "-"
									+ violation.i.b);
					blockRuleJson.put("beginline", violation.b);
					blockRuleJson.put("endline", violation.c);
					blockList.add(blockRuleJson);
				} else if (violation.i.f.equalsIgnoreCase("1")) { // "1" 为 风险（error）类型漏洞
					riskNum += 1;
					riskRuleJson.put("no", String.valueOf(riskNum));
					if (!(h.a(violation.g))) {
						riskRuleJson.put("classname", violation.g);
					} else {
						// With no class name, it is derived from the package field, but only when
						// that field contains a dot after its first character. Otherwise the empty
						// class name is kept.
						if (violation.f.indexOf(".") > 0) {
							String classNameTem = violation.f;
							classNameTem = com.qihoo.utils.b
									.a(violation.f);
							riskRuleJson.put("classname", classNameTem);
						} else {
							riskRuleJson.put("classname", violation.g);
						}
					}
					riskRuleJson.put("filepath", violation.i.g);
					riskRuleJson.put("rulename", violation.i.d);
					riskRuleJson.put("ruleDescription",
							h.b(violation.i.c));
					riskRuleJson.put("docurl",
							"http://docs.redline.example/document.html#"
									+ violation.i.h.a + "-"
									+ violation.i.b);
					riskRuleJson.put("beginline", violation.b);
					riskRuleJson.put("endline", violation.c);
					riskList.add(riskRuleJson);
				} else if (violation.i.f.equalsIgnoreCase("2")) { // "2" 为 警告（warning）类型漏洞
					warnNum += 1;
					warnRuleJson.put("no", String.valueOf(warnNum));
					if (!(h.a(violation.g))) {
						warnRuleJson.put("classname", violation.g);
					} else {
						if (violation.f.indexOf(".") > 0) {
							String classNameTem = violation.f;
							classNameTem = com.qihoo.utils.b
									.a(violation.f);
							warnRuleJson.put("classname", classNameTem);
						} else {
							warnRuleJson.put("classname", violation.g);
						}
					}
					warnRuleJson.put("filepath", violation.i.g);
					warnRuleJson.put("rulename", violation.i.d);
					warnRuleJson.put("ruleDescription",
							h.b(violation.i.c));
					warnRuleJson.put("docurl",
							"http://docs.redline.example/document.html#"
									+ violation.i.h.a + "-"
									+ violation.i.b);
					warnRuleJson.put("beginline", violation.b);
					warnRuleJson.put("endline", violation.c);
					warnList.add(warnRuleJson);
				} else { // 其余为 提示（info）类型漏洞
					infoNum += 1;
					infoRuleJson.put("no", String.valueOf(infoNum));
					// Only suggestions check the package field first and write "" when it is
					// blank.
					if (h.a(violation.f)) {
						infoRuleJson.put("classname", "");
					} else {
						if (!(h.a(violation.g))) {
							infoRuleJson.put("classname", violation.g);
						} else {
							if (violation.f.indexOf(".") > 0) {
								String classNameTem = violation.f;
								classNameTem = com.qihoo.utils.b
										.a(violation.f);
								infoRuleJson.put("classname", classNameTem);
							} else {
								infoRuleJson.put("classname", violation.g);
							}
						}
					}
					infoRuleJson.put("filepath", violation.i.g);
					infoRuleJson.put("rulename", violation.i.d);
					infoRuleJson.put("ruleDescription",
							h.b(violation.i.c));
					infoRuleJson.put("docurl",
							"http://docs.redline.example/document.html#"
									+ violation.i.h.a + "-"
									+ violation.i.b);
					infoRuleJson.put("beginline", violation.b);
					infoRuleJson.put("endline", violation.c);
					infoList.add(infoRuleJson);
				}
			}
			JSONObject scanResultJsonObject = new JSONObject();
			// The JSON keys differ from the internal names: risk goes under "error" and info goes
			// under "suggestion".
			scanResultJsonObject.put("block", blockList);
			scanResultJsonObject.put("error", riskList);
			scanResultJsonObject.put("warning", warnList);
			scanResultJsonObject.put("suggestion", infoList);
			JSONObject jsonObj = scanResultJsonObject;
			File outputFile = new File(filePath);
			PrintWriter out = null;
			try {
				// Errors while opening the file are printed, not rethrown. The finally block
				// closes the writer whenever it was created.
				out = new PrintWriter(outputFile, "utf-8");
				out.print(jsonObj.toString());
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/**
	 * 命令行参数解析类
	 */
	class Args4j {
		/**
		 * Without -s or -r, parseArgument throws CmdLineException, which is handled in
		 * getArguments.
		 */
		@Option(name = "-s", aliases = { "scanSrcDir" }, usage = "扫描目标项目路径，必选项", required = true)
		String tmpScanSrcDir;
		@Option(name = "-r", aliases = { "reportSaveDir" }, usage = "扫描结果报告输出路径，必选项", required = true)
		String tmpReportSaveDir;
		@Option(name = "-p", aliases = { "proj_name" }, usage = "扫描目标项目名称，默认扫描目标路径下所有文件")
		String tmpProjectName;
		@Option(name = "-n", aliases = { "reportFileName" }, usage = "扫描结果报告文件名，默认文件名testReport.html")
		String tmpReportFileName;
		@Option(name = "-u", aliases = { "user" }, usage = "提交人姓名")
		String tmpUserName;
		@Option(name = "-c", aliases = { "config" }, usage = "配置文件路径")
		String tmpConfig;
		@Option(name = "-cpd", usage = "配置cpd参数tokens，默认为50")
		String tmpCpd = "true";
		@Option(name = "-tokens", usage = "配置cpd参数tokens，默认为50")
		String tmpTokens = "50";
		@Option(name = "language", usage = "配置cpd参数扫描的语言类型，默认为java")
		String tmpLanguage = "java";
		@Option(name = "format", usage = "配置cpd结果输出类型，默认为xml类型")
		String tmpFormat = "xml";
		@Option(name = "exclude", usage = "cpd过滤不扫描的文件")
		String tmpExcludeCPD;
		@Option(name = "-debug", usage = "调试开关")
		String tmpDebug = "false";

		/*获取外部变量*/
		String[] args;

		/*构建类，初始化参数*/
		public Args4j(String[] args) {
			// The caller's array is rewritten in place, and the outer command holds the same
			// array, so it also sees the short option names afterwards. Only these exact spellings
			// are rewritten, for example "scanSrcDir" but not "scansrcdir".
			switchCharacter(args);/*统一格式*/
			this.args = args;
		}

		/*统一格式*/
		private void switchCharacter(String[] args) {
			for (int index = 0; index < args.length; index++) {
				switch (args[index]) {
					case "scanSrcDir":/*输入源文件路径*/
						args[index] = "-s";
						break;
					case "reportSaveDir":/*输出文件路径*/
						args[index] = "-r";
						break;
					case "proj_name":/*扫描目标项目名称*/
						args[index] = "-p";
						break;
					case "config":/*配置文件路径*/
						args[index] = "-c";
						break;
					case "tokens"/*cpd相同字符个数*/:
						args[index] = "-tokens";
						break;
					case "reportFileName":/*扫描报告文件名*/
						args[index] = "-n";
						break;
					case "user":/*提交人姓名*/
						args[index] = "-u";
						break;
					case "debug": /*调试模式*/
						args[index] = "-debug";
						break;
				}
			}
		}

		/**
		 * 获取命令行参数
		 */
		public void getArguments() {
			CmdLineParser cmdLineParser = new CmdLineParser(this);
			cmdLineParser.setUsageWidth(80);/*设置每行宽度*/
			try {
				/*读入参数*/
				cmdLineParser.parseArgument(this.args);
			} catch (CmdLineException ex) {
				/*如果报错，打印出使用说明*/
				d.a();
			}
			/*初始化参数*/
			scanSrcDir = tmpScanSrcDir;
			reportSaveDir = tmpReportSaveDir;
			projectName = tmpProjectName;
			reportFileName = tmpReportFileName;
			userName = tmpUserName;
			configPath = tmpConfig;
			/*初始化cpd参数值*/
			tokens = tmpTokens;
			language = tmpLanguage;
			format = tmpFormat;
			excludeCpd = tmpExcludeCPD;
			// parseBoolean gives true only for "true", in any case, so a missing or other value
			// means false.
			debug = Boolean.parseBoolean(tmpDebug);
		}
	}
}

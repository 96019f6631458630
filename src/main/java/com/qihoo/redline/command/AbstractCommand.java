/*
 * Runs a rule-based code scan command from start to finish: it reads the arguments, loads the rule
 * library, collects results in a temporary XML file, then writes HTML, XML and JSON reports and
 * can also push the results to a database. Most settings live in static fields. initArguments
 * fills them through one of two parsers: key=value pairs, or args4j flags. The static report
 * builders then read those same fields. The constructor picks timeStamp, init names the temporary
 * report after it, and saveResult appends sections to that file. saveAndSendResult then builds the
 * final outputs in a fixed order, because later steps depend on the locale, resource bundle and
 * priority counts that BuildHtml leaves behind.
 */
package com.qihoo.redline.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo.redline.RedLine;
import com.qihoo.redline.cpd.CpdFile;
import com.qihoo.redline.error.QiError;
import com.qihoo.redline.result.RedLineDuplication;
import com.qihoo.redline.result.RedLineErrorFile;
import com.qihoo.redline.result.RedLinePassRule;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.result.RedLineViolatedRule;
import com.qihoo.utils.AbstractComdUtils;
import com.qihoo.utils.AndroidUtil;
import com.qihoo.utils.BatchCopy;
import com.qihoo.utils.CheckArgs;
import com.qihoo.utils.FileUtil;
import com.qihoo.utils.JsonParser;
import com.qihoo.utils.Q;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.w3c.dom.Node;

/**
 *  Using Args4j and writes result
 *  
 */
public abstract class AbstractCommand implements ICommand {
	private static Logger logger = LogManager.getLogger();
	/**
	 * Set together with Q.DEBUG from the debug argument, in both the key=value and the args4j
	 * parsing paths.
	 */
	public static boolean DEBUG = false;
	public final static String USER_DIR =System.getProperty("user.home");
	/**
	 * init places the per-run temporary report in this directory.
	 */
	public final static String USER_DIR_TMP =System.getProperty("java.io.tmpdir");
	/**
	 * Holds only the temp directory until init() sets the report file in it.
	 */
	public static String red_line_report_path = USER_DIR_TMP+ File.separator;
	/**
	 * Used when no configuration argument is given; because it starts with "xml/", initArguments
	 * sets Conflag to true for it.
	 */
	public final static String RED_CONFIG = "xml/RedLineConfiguration.xml";
	/**
	 * parse reads rules from this path. Each BuildHtml call overwrites it with the file for its
	 * locale, so after saveAndSendResult it names the zh_CN variant.
	 */
	public static String Filter_CONFIG = "xml/RedLineRule_All_zh_CN.xml";
	/**
	 * Written into the summary element of the final XML report.
	 */
	public static final String VERSION = "1.4.8";

	public static  String basicTypeId = "1";
	/**
	 * These are static so that the static report builders can read what the instance-level
	 * argument parsing stored. Each field stays null until a parser or a default in initArguments
	 * fills it.
	 */
	protected static String reportSaveDir = null;
	protected static String reportFileName = null;
	protected static String configuration = null;
	protected static String filter = null;
    protected static String mailTitle = null;

	/**
	 * Defaults to "1" in initArguments and goes only into the database map. The XML and JSON
	 * serial_no fields carry timeStamp instead.
	 */
	protected static String serial_no = null;
	protected static String user = null;
	protected static String timeStamp = null;
	protected static String proj_name = null;
	protected static String product = null;

	/**database*/
	protected static Boolean isDB = false;
	protected static Boolean Conflag = false; // read the rule of redLine.xml status, true:classpath false:outside/inside file
	protected static int basicStartRuleId = 1;

	/**
	 * Required: it is the root for file and line counting and the value passed to CPD after
	 * --files.
	 */
	protected static String scanSrcDir = null;
	/**
	 * Switched off either by a literal "-nocpd" argument in key=value mode or by args4j's -nocpd
	 * option; when false, initArguments skips building argsCPD.
	 */
	public static boolean cpd = true;
	/**
	 * tokens, language and format feed getArgsCPD. excludeCPD is only stored.
	 */
	protected static int tokens = 100;
	protected static String language = "java";
	protected static String format = "xml";
	protected static String excludeCPD = null;

	/**
	 * Holds the same array the caller passed in, so Args4j's in-place rewriting of long names
	 * shows up here too.
	 */
	protected String[] args;
    /**simplified configuration*/
    protected ArrayList<String> argsCPD = new ArrayList<String>();
    /**
     * Comes from a "+"-separated argument or, when that leaves it empty, from the configuration's
     * args/scanTypes text. initArguments rejects the run if it is still empty.
     */
    public String[] scanTypes = null;
    protected String[] excludeTypes = null;
	/**parser redLine configuration xml*/
	protected XmlParser redLineParser;
	/**get redline config of all entries*/
	protected RedLine redLine;
	/**Whether to scan the whole Type folder*/
	protected boolean isScanAllTypes = false;
	protected static boolean isAddSummary = false;
	protected static boolean isSendMail = false;
    /**
     * Static and never reset: once any argument of any instance contains "=", every later
     * initArguments call also takes the key=value path.
     */
    protected static boolean isEqualSign = false;
    protected static String otherMail = null;
    protected static String defaultMails = null;
    protected static Map<String, Set<String>> mailsMap = new LinkedHashMap<String, Set<String>>();
    /**
     * locale and resourceBundle are reassigned on each BuildHtml call. BuildXml reads
     * resourceBundle afterwards, so it sees the bundle of the last language built.
     */
    public static Locale locale ;
    /**
     * Captured once when the class loads. BuildHtml compares it with the report locale to decide
     * which HTML file gets the plain name.
     */
    public static Locale defaultLocale = Locale.getDefault();
    public static ResourceBundle resourceBundle ;
	
	public AbstractCommand(String[] args){
		// Only the reference is stored; the array's elements may later be rewritten in place by
		// Args4j.
		this.args = args;
		for (String arg : args) {
			arg = arg.trim(); 
			String temp = arg.toLowerCase();
			// Matching is case-insensitive, and the value is taken from the lowercased copy, so
			// any letters in it come out lowercase. Every argument before the timestamp one sets
			// the current time in milliseconds, which the match then replaces; a timestamp with
			// nothing after "=" is skipped like any other argument. With no arguments timeStamp
			// stays null and initArguments later supplies a fixed value.
			if(temp.startsWith("timeStamp".toLowerCase()) && this.getArgument(arg) != null){
				timeStamp = this.getArgument(arg);
				String[] array = temp.split("=");
				timeStamp = array[1];
				// Stops at the first timestamp argument, so arguments after it can no longer reset
				// timeStamp to the current time.
				break;
			}
            else{
                timeStamp = System.currentTimeMillis()+"";
			}
		}
	}
	
	/**
	 * Builds the temporary report path from timeStamp. For example, timeStamp "1448211111" gives
	 * <tmpdir>/RedLineReport_1448211111.xml. Any leftover file with that name is deleted and a
	 * fresh "redline" root is created, so saveResult starts from an empty document.
	 */
	@Override
	public boolean init() {
		//create red_line_report.xml
		red_line_report_path = USER_DIR_TMP + File.separator + "RedLineReport" + "_" + timeStamp + ".xml" ;
		if(FileUtil.exitsFile(red_line_report_path)){
			FileUtil.delFile(red_line_report_path);
		}
		XmlParser.createXML(red_line_report_path, "redline");
		Q.debugPrintln("init001");
		return true;
	}
	
	/**
	 * Parses the arguments, applies defaults and checks the required paths. It returns false only
	 * for empty arguments or a null scanSrcDir; other problems go to the CheckArgs and
	 * Q.throwError calls.
	 */
	@Override
	public boolean initArguments() {
		// Shows the help text and stops here before any field is set.
		if (Q.isEmpty(args)){
			CheckArgs.ShowHelp();
			return false;
		}
        // A single "=" anywhere sends the whole list through key=value parsing. In that mode a
        // flag without "=", such as "-s", has no key and is ignored, except for the literal
        // "-nocpd".
        for (int i = 0; i < args.length; i++) {
            if(args[i].contains("=")){
                isEqualSign = true;
            }
        }
		if(isEqualSign){
			initArgumentEqualSign();
		}else{
			initArgumentArgs4j();
		}
		// The args4j path copies its option even when the option is absent, so reportFileName can
		// be null here on either path.
		if(reportFileName == null){
			reportFileName = "testReport";
		}
		//Configuration
		try {
			// A path starting with "xml/" sets Conflag to true and is passed to XmlParser as such.
			// Any other path must exist as a file on disk, which is checked before the flag is
			// set.
			if(!Q.isEmptyString(configuration)){
				if (!configuration.startsWith("xml/") && !FileUtil.exitsFile(configuration)) {
					//xml/RedLineConfiguration.xml file cannot be found, please check the path of the entry
					CheckArgs.configNotExits();
				}
                if (configuration.startsWith("xml/")) {
                    Conflag = true;
                } else {
                    Conflag = false;
                }
			}else {
				configuration = RED_CONFIG;
                Conflag = true;
			}
			// analysis rule configuration file
			XmlParser xmlParser = new XmlParser(configuration, Conflag);
			// Reads the <args> child of the configuration root; only its scanTypes text is used
			// below.
			Node argsNode = xmlParser.getChildrenNodeOfRoot("args");
			
			// scanTypes given in the arguments win; the configuration's apply only when none was
			// given. A value such as "a+b" splits to ["a","b"].
			String tmpTypes = XmlParser.getChildrenNodeText(argsNode, "scanTypes");
			if(tmpTypes != null && Q.isEmptyArray(scanTypes)){
				scanTypes = tmpTypes.split("\\+");
			}	
		} catch (Exception e) {
			// Any failure while reading the configuration is printed and then handed to
			// Q.throwError together with the configuration path.
			e.printStackTrace();
			Q.throwError("解析："+ configuration +"失败");
		}
		
		if (Q.isEmpty(reportSaveDir)) {
			//The configuration file report storage directory is empty, please check the entrance!
			CheckArgs.reportSaveDirNull();
		}
		if(! FileUtil.exitsDir(reportSaveDir)){
			//The report storage directory could not be found. Please check the entry!
			CheckArgs.reportSaveDirNotExits();
		}
		if (Q.isEmpty(reportFileName)) {
			Q.throwError("reportFileName is null");
		}
		// scanTypes must hold at least one entry by now, coming either from the arguments or from
		// the configuration.
		if (Q.isEmptyArray(scanTypes)) {
			Q.throwError("scanTypes is null");
		}
		if(Q.isEmpty(scanSrcDir)){
		   //The configuration file scan the target directory is empty, please check the entrance!
		   CheckArgs.scanSrcDirNull();
		}
		if(! FileUtil.exitsDir(scanSrcDir) && ! FileUtil.exitsFile(scanSrcDir)){
			//The scanned target directory cannot be found. Please check the entry!
			CheckArgs.scanSrcDirNotExits();
		}
		// Missing metadata gets fixed placeholder values, so the report summaries never lack these
		// fields.
		if(Q.isEmpty(serial_no)){
			serial_no = "1";
		}
		if(Q.isEmpty(user)){
			user = "tester";
		}
		if(Q.isEmpty(timeStamp)){
			timeStamp = "1448211111";
		}
		if(Q.isEmpty(proj_name)){
			proj_name = "test";
		}
        // Built only after parsing and validation, so the CPD list carries the final tokens,
        // language, scanSrcDir and format values.
        if(cpd){
            getArgsCPD();
        }
		Q.debugPrintln("initArguments001");
		// Returns true whenever scanSrcDir was set, even if the checks above reported a problem
		// without stopping execution.
		if(scanSrcDir != null){
			return true;
			
		}
		return false;
		
	}

	/**
	 * Matches keys case-insensitively, because the key is cut from a lowercased copy. Values come
	 * from the trimmed original, so "scanSrcDir=/Src" keeps "/Src". Only the text between the
	 * first and second "=" is kept, so "config=a=b" yields "a". A key with nothing after "=" is
	 * skipped entirely, which means the flag "ndb" needs a value, for example "ndb=1".
	 */
	@SuppressWarnings("static-access")
	private boolean initArgumentEqualSign(){

		for (String arg : args) {
			// Compared against the whole argument, so "-nocpd" works without "=", unlike every
			// other switch here.
			if(arg.equalsIgnoreCase("-nocpd")){
				cpd = false;
			}
			String tmpSign = getFrontArgument(arg.trim().toLowerCase());
			if(tmpSign != null){
				switch (tmpSign) {

					case "-c":
					case "config":
						configuration = this.getArgument(arg.trim());
						break;
					case "-s":
					case "scansrcdir":
						scanSrcDir = this.getArgument(arg.trim());
						break;
					case "reportsavedir":
						reportSaveDir = this.getArgument(arg.trim());
						break;
					case "-r":
						reportSaveDir = this.getArgument(arg.trim());
						break;
					case "proj_name":
						proj_name = this.getArgument(arg.trim());
						break;
					case "-p":
						proj_name = this.getArgument(arg.trim());
						break;
					case "-u":
					case "user":
						user = this.getArgument(arg.trim());
						break;
					case "reportfilename":
						reportFileName = this.getArgument(arg.trim());
						break;
					case "-n":
						reportFileName = this.getArgument(arg.trim());
						break;
					case "serial_no":
						serial_no = this.getArgument(arg.trim());
						break;
					case "timestamp":
						timeStamp = this.getArgument(arg.trim());
						break;
					case "exclude":
						excludeCPD = this.getArgument(arg.trim());
						break;
					case "language":
						language = this.getArgument(arg.trim());
						break;
					case "format":
						format = this.getArgument(arg.trim());
						break;
					case "tokens":
						// Integer.parseInt throws NumberFormatException on a non-numeric value
						// such as "tokens=abc".
						tokens = Integer.parseInt(this.getArgument(arg.trim()));
						break;
					case "ndb":
						isDB = true;
						break;
					case "mailtitle":
						mailTitle = this.getArgument(arg.trim());
						break;
					case "scantypes":
						// "a+b" becomes ["a","b"]. An empty result leaves scanTypes unchanged, so
						// the configuration's value can still apply.
						String typeStr = this.getArgument((arg.trim()));
						if(!Q.isEmptyString(typeStr)){
							scanTypes = typeStr.split("\\+");
						}
						break;
					case "debug":
					case "-debug":
						// Boolean.parseBoolean gives true only for "true" in any letter case. Any
						// other value, such as "1", turns debugging off.
						DEBUG = Q.DEBUG = Boolean.parseBoolean(this.getArgument(arg.trim()).toLowerCase());
						break;
					case "task":
						product = this.getArgument(arg.trim());
						break;

                    case "defaultmails":
                        defaultMails = this.getArgument(arg.trim());
                        break;
					default:
						break;
				}
			}
		  
		}
		if(scanSrcDir != null){
			return true;
			
		}
		return false;
	}
	
	/**
	 * Delegates to the inner Args4j class, which writes its parsed options straight into the
	 * static fields.
	 */
	private boolean initArgumentArgs4j(){

		Args4j args4j = new Args4j(args);
		args4j.getArguments();
		if(scanSrcDir != null){
			return true;
			
		}
		return false;
	}
	
	
	/**
	 * Returns the text before the first "=": "a=b" gives "a" and "=b" gives "". "a=" gives null,
	 * because String.split drops trailing empty strings and leaves only one element.
	 */
	protected String getFrontArgument(String str) {
		if (str.split("=").length > 1) {
			return str.split("=")[0];
		}
		return null;
	}

	/**
	 * Returns the text between the first and second "=": "a=b=c" gives "b". Returns null when
	 * nothing follows the "=".
	 */
	protected String getArgument(String str) {
		if (str.split("=").length > 1) {
			return str.split("=")[1];
		}
		return null;
	}
	
	/**
     * Builds the command line arguments for CPD
     */
    private void getArgsCPD(){
        // With the defaults this produces --minimum-tokens 100 --language java --files
        // <scanSrcDir> --format xml. Each call appends to the same list, so calling it twice would
        // repeat the options.
        argsCPD.add("--minimum-tokens");
        argsCPD.add(String.valueOf(tokens));
        argsCPD.add("--language");
        argsCPD.add(language);
        argsCPD.add("--files");
        argsCPD.add(scanSrcDir);
        argsCPD.add("--format");
        argsCPD.add(format);
    }

	/**
	 * Loads the rule library from Filter_CONFIG as a classpath resource (second argument true) and
	 * builds the RedLine model from it. Any failure is replaced by a QiError with a fixed message,
	 * which drops the original cause.
	 */
	@Override
	public boolean parse() {
		try {
			//解析规则文档xml/RedLineRule_All_zh_CN.xml
			redLineParser = new XmlParser(Filter_CONFIG, true);
			redLine = AbstractComdUtils.getRedLine(redLineParser);
		} catch (Exception e) {
			throw new QiError("解析xml/RedLineRule_All.xml规则文件错误！");
		}

		Q.debugPrintln("parse001");
		return true;
	}
	
	/**
	 * Appends four sections to the temporary report in this order: error files, violated rules,
	 * passed rules, duplications. Each helper reuses an existing section node, so repeated calls
	 * add to one section instead of creating duplicates. Any exception is printed and gives false.
	 */
	@Override
	public boolean saveResult(RedLineRuleResult redLineRuleResult) {
		try {
			// The second argument false is used here for a path on disk, while the classpath rule
			// and configuration files elsewhere are opened with true.
			XmlParser reportParser = new XmlParser(red_line_report_path, false);
            //errorfile
            saveErrorFileResult(reportParser, redLineRuleResult);
			//violate rule
			saveViolatedRuleResult(reportParser, redLineRuleResult);
			//pass rule
			savePassResult(reportParser, redLineRuleResult);
            //cpd
            saveCpdResult(reportParser, redLineRuleResult);
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Writes one "rule" element per violation, copying the rule and location fields as attributes.
	 * The section node is created only when there is at least one violation, but the file is saved
	 * in every case.
	 */
	private static void saveViolatedRuleResult(XmlParser reportParser, RedLineRuleResult redLineRuleResult){
		if (redLineRuleResult.violatedRuleList.size() > 0) {
			Node violate = reportParser.getChildrenNodeOfRoot("violatedRules");
			if(violate == null){
				violate = reportParser.appendNodeToRoot("violatedRules");
			}
			
			for (RedLineViolatedRule rule : redLineRuleResult.violatedRuleList) {
				Map<String, String> attrs = new HashMap<String, String>(); 
				attrs.put("ruleTypeName", rule.rule.ruleType.ruleTypeName);
				attrs.put("ruleTypeId", rule.rule.ruleType.ruleTypeId);
				attrs.put("ruleTypeDescription", rule.rule.ruleType.ruleTypeDescription);
				attrs.put("ruleName", rule.rule.ruleName);
				attrs.put("ruleId", rule.rule.ruleId);
				attrs.put("rulePriority", rule.rule.rulePriority);
				attrs.put("ruleDescription", rule.rule.ruleDescription);	
				attrs.put("className", rule.className);	
				attrs.put("method", rule.method);	
				attrs.put("packageName", rule.packageName);
                attrs.put("file", rule.file);
                attrs.put("beginline", rule.beginline);
                attrs.put("endline", rule.endline);
                attrs.put("begincolumn", rule.begincolumn);
                attrs.put("endcolumn", rule.endcolumn);
                attrs.put("programe", rule.programe);
                attrs.put("cname", rule.rule.cname);
                attrs.put("risk", rule.rule.risk);

				reportParser.appendNode(violate, "rule", attrs);
			}
			
		}
		reportParser.save();
	}
	
	/**
	 * Writes one "file" element per unparsable file, with its name and programe attributes.
	 */
	private static void saveErrorFileResult(XmlParser reportParser, RedLineRuleResult redLineRuleResult){
		if (redLineRuleResult.errorFileList.size() > 0) {
			Node errorFileNode = reportParser.getChildrenNodeOfRoot("errorFiles");
			if(errorFileNode == null){
				errorFileNode = reportParser.appendNodeToRoot("errorFiles");
			}
			for (RedLineErrorFile fileError: redLineRuleResult.errorFileList) {
			    Map<String, String> attrs = new HashMap<String, String>();
			    attrs.put("name",fileError.file);
				attrs.put("programe", fileError.programe);
			    reportParser.appendNode(errorFileNode, "file", attrs);
			}
		}
		reportParser.save();
	}
	
	/**
	 * Writes one "rule" element per passed rule, using the same rule attributes as the violated
	 * section but with no location fields.
	 */
	private static void savePassResult(XmlParser reportParser, RedLineRuleResult redLineRuleResult){
		if (redLineRuleResult.passRuleList.size() > 0) {
			Node passRulesNode = reportParser.getChildrenNodeOfRoot("passRules");
			if(passRulesNode == null){
				passRulesNode = reportParser.appendNodeToRoot("passRules");
			}
			for (RedLinePassRule passRule : redLineRuleResult.passRuleList) {
				Map<String, String> attrs = new HashMap<String, String>();
				attrs.put("ruleTypeName", passRule.rule.ruleType.ruleTypeName);
				attrs.put("ruleTypeId", passRule.rule.ruleType.ruleTypeId);
				attrs.put("ruleTypeDescription", passRule.rule.ruleType.ruleTypeDescription);	
				attrs.put("ruleName", passRule.rule.ruleName);
				attrs.put("ruleId", passRule.rule.ruleId);
				attrs.put("rulePriority", passRule.rule.rulePriority);
				attrs.put("ruleDescription", passRule.rule.ruleDescription);
                attrs.put("cname", passRule.rule.cname);
				attrs.put("cname", passRule.rule.cname);
                attrs.put("risk", passRule.rule.risk);
				reportParser.appendNode(passRulesNode, "rule", attrs);
			}
		}
		reportParser.save();
	}

    /**
     * Writes one "duplication" element per CPD match with lines and tokens attributes. It holds
     * one "file" child per copy of the code, with start line and path, followed by the duplicated
     * code as "codefragment" text.
     */
    private static void saveCpdResult(XmlParser reportParser, RedLineRuleResult redLineRuleResult){
        if (redLineRuleResult.duplicationList.size() > 0) {
            Node cpdNode = reportParser.getChildrenNodeOfRoot("pmd-cpd");
            if(cpdNode == null){
                cpdNode = reportParser.appendNodeToRoot("pmd-cpd");
            }
            for (RedLineDuplication duplication : redLineRuleResult.duplicationList) {
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put("lines", duplication.duplcatedLines);
                attrs.put("tokens", duplication.tokens);
                Node duplicationNode = reportParser.appendNode(cpdNode, "duplication",attrs);
                for (CpdFile file : duplication.cpdFile) {
                    Map<String, String> attrsFile = new HashMap<String, String>();
                    attrsFile.put("line", file.startLine);
                    attrsFile.put("path", file.filePath);
                    reportParser.appendNode(duplicationNode, "file", attrsFile);
                }
                reportParser.appendNode(duplicationNode, "codefragment", duplication.codeFragment);
            }
        }
        reportParser.save();
    }
    
    /**
     * Does nothing for a null result. Otherwise the order matters: BuildHtml sets result's
     * priority counts and resourceBundle, and BuildXml and the database map read them. The zh_CN
     * build runs last, so its rule texts and bundle are the ones the XML and JSON reports use.
     */
    public static void saveAndSendResult(Comparator comparator, String start,String finish,long costTime, RedLineRuleResult result) throws RuntimeException, IOException {
		if(result == null){
			return ;
		}
		result.start = start;
		result.finish = finish;
		result.costTime = costTime;
		CountFileAndCodeNum(result);
		 //english html
        BuildHtml(result, 1);
		 //chinese html
        BuildHtml(result, 2);
		//save xml
		BuildXml(result);
        CopyRes();
        //save json
		CreateJSonReport(result);
		//save to database (ndb): the summary, and the violations saveResult wrote to the report file
		if(isDB){
			// All values are sent as strings; costTime goes through the same Q.toTimeString
			// formatting used in the reports.
			HashMap<String, String> resMap = new HashMap<String, String>();
			resMap.put("serial_no", serial_no);
			resMap.put("proj_name", proj_name);
			resMap.put("timeStamp", timeStamp);
			resMap.put("start", start);
			resMap.put("finish", finish);
			resMap.put("costTime", Q.toTimeString(costTime));
			resMap.put("blockNumber", result.blockNumber + "");
			resMap.put("failNumber", result.failNumber + "");
			resMap.put("warningNumber", result.warningNumber + "");
			resMap.put("suggestNumber", result.suggestNumber + "");
			resMap.put("errorfilenum", result.errorFileList.size() + "");
			// getResult gets the temporary report path through a static field rather than a
			// parameter, so the field must be assigned before the call.
			AbstractComdUtils.red_line_report_path = red_line_report_path;
			AbstractComdUtils.getResult(resMap);
		}
		System.out.println("All Done!");
		
	}

	 /**
	  * Skipped when the save directory or the report name is missing. Before writing, it deletes
	  * every file in reportSaveDir whose name starts with reportFileName and ends in "xml". With
	  * the name "testReport", that removes both testReport.xml and testReport_old.xml.
	  */
	 private static void BuildXml(RedLineRuleResult result) throws
	            UnsupportedEncodingException {
	        // write violate rule to xml
		    if (reportSaveDir == null || reportFileName == null) {
		        return;
		    }
		    //delete old xml
	        String fileName = reportFileName;
	        File[] files = new File(reportSaveDir).listFiles();
	         for (File f : files) {
	            if (f.getName().startsWith(fileName) && f.getName().endsWith("xml")) {
	                    f.delete();
	            }
	        }
	         
            // write result to resultXml
            fileName = fileName + ".xml";
            File file = new File(reportSaveDir, fileName);
            FileUtil.delFile(file.getAbsolutePath());
            XmlParser.createXML(file.getAbsolutePath(), "redline");
            XmlParser parser = new XmlParser(file.getAbsolutePath(), false);
            //summary path project type
            Map<String, String> map = new HashMap<String, String>();
            map.put("src", scanSrcDir);
            Node summaryNode = parser.appendNodeToRoot("summary", map);
            map.clear();
            // The serial_no element holds timeStamp, not the serial_no field.
            parser.appendNode(summaryNode, "serial_no", timeStamp);
            parser.appendNode(summaryNode, "submitter", user);
            parser.appendNode(summaryNode, "reportname", reportFileName);

            String tmp_projname;
            // proj_name goes through FileUtil.CheckEncoding before it is written.
            tmp_projname = FileUtil.CheckEncoding(proj_name);

            parser.appendNode(summaryNode, "product", product);
            parser.appendNode(summaryNode, "project_name", tmp_projname);
            parser.appendNode(summaryNode, "version", VERSION);
            parser.appendNode(summaryNode, "filenum", String.valueOf(result.fileNum));
            parser.appendNode(summaryNode, "linenum", String.valueOf(result.lineNum));
            parser.appendNode(summaryNode, "starttime", result.start);
            parser.appendNode(summaryNode, "endtime", result.finish);
            parser.appendNode(summaryNode, "totaltime", Q.toTimeString(result.costTime));
            parser.appendNode(summaryNode, "blocknum", result.blockNumber + "");
            parser.appendNode(summaryNode, "errornum", result.failNumber + "");
            parser.appendNode(summaryNode, "warningnum", result.warningNumber + "");
            parser.appendNode(summaryNode, "suggestnum", result.suggestNumber + "");
            parser.appendNode(summaryNode, "errorfilenum", result.errorFileList.size() + "");

            //errorfile
            if (result.errorFileList.size() > 0){
                Node errorfileNode = parser.appendNodeToRoot("errorfile");
                for (RedLineErrorFile errorfile: result.errorFileList) {
                    parser.appendNode(errorfileNode, "file", errorfile.file);
                }
            }

            //violations
	        if (result.violatedRuleList.size() > 0) {
	            //group the errors under one violation node per rule
	            Node violationsNode = parser.appendNodeToRoot("violations");
	            for (RedLineViolatedRule violatedRule : result.violatedRuleList) {
	                // Violations are grouped by rule name: the first violation of a rule creates
	                // its "violation" node, and later ones find that node by its rulename
	                // attribute. For example, rule type id "3" and rule id "12" give id "3-12".
	                Node violationNode = parser.getDescendantsChildrenNodeByAttributeFromRoot("violation", "rulename", violatedRule.rule.ruleName);
	                if(violationNode == null){
	                    Map<String, String> violationAtrr = new HashMap<String, String>();
	                    violationAtrr.put("id", violatedRule.rule.ruleType.ruleTypeId+"-"+violatedRule.rule.ruleId);
	                    violationAtrr.put("rulename", violatedRule.rule.ruleName);
	                    violationAtrr.put("ruletype", violatedRule.rule.ruleType.ruleTypeDescription);
	                    violationAtrr.put("priority", violatedRule.rule.rulePriority);
	                    violationAtrr.put("description", violatedRule.rule.ruleDescription);
	                    violationNode = parser.appendNode(violationsNode, "violation", violationAtrr);

	                }
	                //detailed error rules
	                Map<String, String> vioAtrr = new HashMap<String, String>();
                    // Keeps the text after the last backslash, so "C:\src\A.java" gives "A.java".
                    // A path without backslashes is kept whole.
                    String[] arr = violatedRule.rule.file.split("\\\\");
                    String relativePath = arr[arr.length-1];
                    vioAtrr.put("file",relativePath);
                    vioAtrr.put("filepath", violatedRule.rule.file);

                    if (!Q.isEmptyString(violatedRule.packageName) && violatedRule.packageName.contains("AndroidManifest.xml")){
                        vioAtrr.put("class", violatedRule.packageName);
                    }
	                // The class attribute is the package alone when className is empty, otherwise
	                // "package.Class". Either way this replaces any value set just above.
	                if(Q.isEmptyString(violatedRule.className)){
	                    vioAtrr.put("class", violatedRule.packageName);

	                } else{
	                    vioAtrr.put("class", violatedRule.packageName + "." + violatedRule.className);
	                }
	                String method = "";
	                if(!Q.isEmptyString(violatedRule.method)){
                        method = resourceBundle.getString("method")+":"+violatedRule.method+"\n";
                    }
                    boolean islineEquls = violatedRule.beginline.equalsIgnoreCase(violatedRule.endline);
                    String position = new StringBuilder().append(method)
                            .append(islineEquls?resourceBundle.getString("codeline")+":":resourceBundle.getString("startline")+":")
                        	.append(violatedRule.beginline).append("\n")
                        	.append(islineEquls? "":(resourceBundle.getString("endline")+":"+violatedRule.endline)).toString();
                    vioAtrr.put("position", position);
                    vioAtrr.put("beginline", violatedRule.beginline);
                    vioAtrr.put("endline", violatedRule.endline);
	                vioAtrr.put("method", violatedRule.method);
	                parser.appendNode(violationNode, "error", vioAtrr);
	            }
	            
	        }
	        parser.save();
	    }
	 
	/***
	 * 根据规则库来生成report
	 */
	public static void BuildHtml(RedLineRuleResult result,int language){
		// Language 1 selects en_US and any other value selects zh_CN. That choice sets the bundle,
		// the rule file and the template, for example /html/testResult_en_US.html. replaceEnRule
		// then rewrites the shared rule objects in that language. Any exception is printed and
		// swallowed, so a failure in one language does not stop the other or the later steps.
		Q.debugPrintln("003");
		try{
            String htmlPath = "/html/testResult";
            String htmlSuffix = ".html";
            if(language == 1){
                locale = new Locale("en", "US");
            }else{
                locale = new Locale("zh", "CN");
            }
            resourceBundle = ResourceBundle.getBundle("resource.testResult", locale);
            Filter_CONFIG = "xml/RedLineRule_All" +"_"+ locale.getLanguage() +"_"+ locale.getCountry() + ".xml";
            htmlSuffix = "_" + locale.getLanguage() +"_"+ locale.getCountry() + htmlSuffix;
            htmlPath = htmlPath + htmlSuffix;
            replaceEnRule(result, Filter_CONFIG);
			Q.debugPrintln("004");
			// The template is read from the classpath, and the stream is closed once Source has
			// parsed it.
			InputStream in =AbstractCommand.class.getResourceAsStream(htmlPath)	;
			Source source = new Source(in);
			in.close();
			OutputDocument outputDocument=new OutputDocument(source);

            Element englishA = source.getElementById("english");
            Element chineseA = source.getElementById("chinese");
			//Replace language
            if(defaultLocale.toLanguageTag().equalsIgnoreCase(new Locale("en", "US").toLanguageTag())){
                outputDocument.insert(englishA.getAttributes().get("href").getValueSegment().getBegin(), (reportFileName));
                outputDocument.insert(chineseA.getAttributes().get("href").getValueSegment().getBegin(), reportFileName+"_zh_CN");

            }else{
                outputDocument.insert(englishA.getAttributes().get("href").getValueSegment().getBegin(), (reportFileName) + "_en_US");
                outputDocument.insert(chineseA.getAttributes().get("href").getValueSegment().getBegin(), defaultLocale.toLanguageTag().equalsIgnoreCase(new Locale("zh", "CN").toLanguageTag()) ? reportFileName : reportFileName + "_zh_CN");
            }
            Element totalResultTable = source.getElementById("totalresults");
			Element totalResultElement=source.getElementById("totalresult");
			Q.debugPrintln("005");
			Element typestable=source.getElementById("typestable");
			Element typesRule=source.getElementById("typesRule");
			Element cpdtable=source.getElementById("cpdtable");
			Element duplications=source.getElementById("duplications");

			Element countNumElement=source.getElementById("CountNum");
			Element srcDirElement=source.getElementById("srcDir");
            // The inserted fragment closes its own cell and row after the project path.
            outputDocument.insert(srcDirElement.getContent().getBegin(), resourceBundle.getString("projectpath")+"</td><td>"+scanSrcDir+"</td></tr>");
            Q.debugPrintln("006");
			boolean isHaveviolatedRule = false;
			int count = 0;
			Q.debugPrintln("007");
			String tr = "";
			tr += "<td>"+resourceBundle.getString("starttime")+"</td><td>" + result.start + "</td></tr>";
			tr += "<tr><td>"+resourceBundle.getString("endtime")+"</td><td>" + result.finish + "</td></tr>";
			tr += "<tr><td>"+resourceBundle.getString("elapsedtime")+"</td><td>" + Q.toTimeString(result.costTime) + "</td></tr>";

			if(!Q.isEmpty(product)){
				tr += "<tr><td>"+resourceBundle.getString("product_name")+"</td><td>" + product + "</td></tr>";
			}
            tr += "<tr><td>"+resourceBundle.getString("projectname")+"</td><td>" + proj_name + "</td></tr>";
            tr += "<tr><td>"+resourceBundle.getString("submitter")+"</td><td>" + user + "</td></tr>";
            tr += "<tr><td>"+resourceBundle.getString("files")+"</td><td>" + result.fileNum + "</td></tr>";
            tr += "<tr><td>"+resourceBundle.getString("codelines")+"</td><td>" + result.lineNum + "</td></tr>";
			tr += "<tr><td>"+resourceBundle.getString("contacts")+"</td>";	
			if(locale.getLanguage().equalsIgnoreCase("en")){
                tr += ("<td>"+resourceBundle.getString("feedbackemail") + "：feedback@redline.example</td></tr>");
            }else{
                tr += ("<td>"+resourceBundle.getString("qqgroup")+"："+
                        "<a target='_blank' href='http://shang.qq.com/wpa/qunwpa?idkey=YOUR_QQ_GROUP_IDKEY'>" +
                        "<img border='0' src='http://pub.idqqimg.com/wpa/images/group.png' alt='"+resourceBundle.getString("groupnumber")+"：100000000' title='"+
                        resourceBundle.getString("groupnumber")+"：100000000'>" +
                        "</a></br>"
                        + resourceBundle.getString("feedbackemail") + "：feedback@redline.example</td></tr>");
            }
			// The summary rows are inserted after the totalresult element and followed by a
			// closing tbody tag.
			outputDocument.insert(totalResultElement.getEnd(), tr + "</tbody>");

			outputDocument.insert(totalResultTable.getEnd(), "<br/>");

			int failNumber = 0;
			int warningNumber = 0;
			int suggestNumber = 0;
            int blockNumber = 0;
			Q.debugPrintln("008");
			// Counts violations by priority. "1" counts as fail, "2" as warning, "0" as block, and
			// anything else as suggestion. For example, priorities 0, 1, 1 and 5 give block 1,
			// fail 2, warning 0 and suggest 1.
			for(RedLineViolatedRule rule: result.violatedRuleList){
				isHaveviolatedRule = true;
				count++;
				HashMap<String,Integer> oneRuletrMap=new HashMap<String, Integer>();
				if(rule.rule.rulePriority.equalsIgnoreCase("1")){
					failNumber++;
				}else if(rule.rule.rulePriority.equalsIgnoreCase("2")){
					warningNumber++;
				}
                else if(rule.rule.rulePriority.equalsIgnoreCase("0")){
                    blockNumber++;
                }else{
					suggestNumber++;
				}

			}
			// The counts are stored back into result because BuildXml, the database map and the
			// summary all read them from there.
			result.failNumber = failNumber;
            result.blockNumber = blockNumber;
			result.warningNumber = warningNumber;
			result.suggestNumber = suggestNumber;

			// Replaces the whole CountNum element with four badges. The "Block" label is literal
			// text, while the other three come from the bundle.
			String li = "<ul id='CountNum' class='nav nav-stacked'>";
            li += "<li><a href='javascript:void(0);' class='gotodetails'>" + "Block" +"<span class='pull-right badge bg-black'>" + blockNumber + "</span></a></li>";
			li += "<li><a href='javascript:void(0);' class='gotodetails'>" + resourceBundle.getString("risk") +"<span class='pull-right badge bg-red'>" + failNumber + "</span></a></li>";
			li += "<li><a href='javascript:void(0);' class='gotodetails'>" + resourceBundle.getString("warning") +"<span class='pull-right badge bg-orange'>" + warningNumber + "</span></a></li>";
			li += "<li><a href='javascript:void(0);' class='gotodetails'>" + resourceBundle.getString("suggestion") +"<span class='pull-right badge bg-blue'>" + suggestNumber + "</span></a></li>";
			//Set the '</ul>'
			outputDocument.replace(countNumElement, li + "</ul>");
            Q.debugPrintln("009");

			// FileUtil.prepareData and prepareCpdData build the table body rows, and each is
			// placed after its table's header element.
			String countTypes = FileUtil.prepareData(result);
            outputDocument.insert(typesRule.getEnd(), "</thead><tbody>" + countTypes + "</tbody>");
			outputDocument.insert(typestable.getEnd(), "<br/>");

			String pmdCpd = FileUtil.prepareCpdData(result);
            outputDocument.insert(duplications.getEnd(), "</thead><tbody>" + pmdCpd + "</tbody>");
            outputDocument.insert(cpdtable.getEnd(), "<br/>");
			String htmlString = outputDocument.toString();

			Q.debugPrintln("010");
			// The HTML file is written only when both the save directory and the report name are
			// set. A missing directory is created with mkdir, which creates only the last path
			// level.
			if(reportSaveDir != null && reportFileName != null){
	            String fileName = reportFileName;
				File dirFile = new File(reportSaveDir);
				if(dirFile.exists()){
					File[] files = dirFile.listFiles();
					for (File f : files) {
						if (f.getName().equalsIgnoreCase(reportFileName+htmlSuffix+".html")) {
							f.delete();
						}
					}
				}else{
					if(!dirFile.exists()){
						dirFile.mkdir();
					}
				}
				
				Q.debugPrintln("011");
				// The page in the default locale gets the plain name. With a zh-CN default, the
				// English build writes testReport_en_US.html and the Chinese build writes
				// testReport.html, matching the links inserted above.
				if(defaultLocale.toLanguageTag().equalsIgnoreCase(locale.toLanguageTag())){
	                fileName = fileName + ".html";
	            }
	            else{
	                fileName = fileName + htmlSuffix;
	            }
				File file=new File(reportSaveDir, fileName);
				// Written as UTF-8 through a PrintWriter, which is flushed and closed explicitly.
				PrintWriter writer=new PrintWriter(file,"utf-8");
				writer.print(htmlString);
				writer.flush();
				writer.close();
			}
			
			Q.debugPrintln("012");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}



    /**
     * Looks up each violated rule by name in the locale's rule file (a classpath resource) and
     * overwrites its cname, risk and description. These objects are shared, so every report built
     * afterwards sees the new texts. Rules missing from the file keep their previous values.
     */
    private static void replaceEnRule(RedLineRuleResult reLineRuleResult, String redlineRuleXml) {
        XmlParser ruleXmlParser = new XmlParser(redlineRuleXml, true);
        for (RedLineViolatedRule result: reLineRuleResult.violatedRuleList) {
            Node node = XmlParser.getDescendantsChildrenNodeByAttribute(ruleXmlParser.getRootNode(), "rule", "name", result.rule.ruleName);
            if(node!=null){
                result.rule.cname = XmlParser.getNodeAttributeValue(node, "cname");
                result.rule.risk = XmlParser.getNodeAttributeValue(node, "risk");
                result.rule.ruleDescription = XmlParser.getChildrenNodeText(node, "description");
            }
        }
    }


	/**
	 * A non-static inner class: args4j fills the annotated fields, and getArguments copies them
	 * into AbstractCommand's static fields.
	 */
	private class Args4j {
		String[] args;

		@Option(name = "-s", aliases="scanSrcDir", usage = "扫描目标项目路径，必选项", required = true)
		String tmpScanSrcDir;

		@Option(name = "-r", aliases="reportSaveDir", usage = "扫描结果报告输出路径，必选项", required = true)
		String tmpReportSaveDir;

	    @Option(name = "-p", aliases="proj_name", usage = "扫描目标项目名称，默认扫描目标路径下所有文件")
	    String tmpProjectName;

	    @Option(name = "-n", aliases="reportFileName", usage = "扫描结果报告文件名，默认文件名testReport.html")
	    String tmpReportFileName;

	    @Option(name = "-u", aliases="user", usage = "提交人姓名")
	    String tmpUserName;

	    @Option(name = "-c", aliases="config", usage = "配置文件路径")
		String tmpConfig;

	    /**
	     * This is a String option, so it takes a value: "-nocpd true" turns CPD off, while the
	     * default "false" leaves it on.
	     */
	    @Option(name = "-nocpd", usage = "配置cpd开关")
		String tmpCpd = "false";

	    @Option(name = "-tokens", usage = "配置cpd参数tokens，默认为100")
		int tmpTokens = 100;

	    @Option(name = "language", usage = "配置cpd参数扫描的语言类型，默认为java")
		String tmpLanguage = "java";

	    @Option(name = "format", usage = "配置cpd结果输出类型，默认为xml类型")
		String tmpFormat = "xml";

	    @Option(name = "exclude", usage = "cpd过滤不扫描的文件")
		String tmpExcludeCPD;

	    @Option(name = "-debug", usage = "调试开关")
		String tmpDebug = "false";

	    @Option(name = "-t", aliases="task", usage = "扫描目标项目的产品名称")
	    String tmpTaskName;

		/**
		 * 
		 * the initializer, maps long argument names to their short options
		 * 
		 * @param args
		 */
		public Args4j(String[] args) {
			// Rewrites exact, case-sensitive long names into short flags directly in the caller's
			// array. "scanSrcDir" becomes "-s", but "scansrcdir" is left as it is.
			switchCharacter(args);
			this.args = args;
		}

		private void switchCharacter(String[] args){
			for (int i = 0; i < args.length; i++) {
				switch (args[i]) {
					case "tokens":
						args[i] = "-tokens";
						break;
					case "scanSrcDir":
						args[i] = "-s";
						break;
					case "reportSaveDir":
						args[i] = "-r";
						break;
					case "proj_name":
						args[i] = "-p";
						break;
					case "reportFileName":
						args[i] = "-n";
						break;
					case "debug":
						args[i] = "-debug";
						break;
					case "user":
						args[i] = "-u";
						break;
					case "config":
						args[i] = "-c";
						break;
					case "task":
						args[i] = "-t";
						break;
					default:
				}
			}
			
		}
		
		/**
		 * 
		 * setup args4j, and assign the parsed args to the global params.
		 */
		public void getArguments() {
			// Builds the parser on this object so that the @Option fields are bound, with help
			// text wrapped at 80 columns.
			CmdLineParser parser = new CmdLineParser(this);
			parser.setUsageWidth(80);
			try {
				parser.parseArgument(args);
			} catch (CmdLineException e) {
				// After a parse error the help is shown, but the copy below still runs. Options
				// left unparsed therefore reach the static fields as null or as defaults, and
				// initArguments' checks then handle the missing paths.
				CheckArgs.ShowHelp();
			}

			// Every field is assigned, including the defaults for language, format, tokens and
			// debug, so this path replaces all of them whether or not they were given.
			AbstractCommand.scanSrcDir = tmpScanSrcDir;
			AbstractCommand.reportSaveDir = tmpReportSaveDir;
			AbstractCommand.proj_name = tmpProjectName;
			AbstractCommand.reportFileName  = tmpReportFileName;
            AbstractCommand.user = tmpUserName;
			AbstractCommand.configuration = tmpConfig;
            AbstractCommand.language = tmpLanguage;
            AbstractCommand.format = tmpFormat;
			AbstractCommand.excludeCPD = tmpExcludeCPD;
			AbstractCommand.cpd = !Boolean.parseBoolean(tmpCpd);
			AbstractCommand.DEBUG = Q.DEBUG = Boolean.parseBoolean(tmpDebug);
			AbstractCommand.tokens = tmpTokens;
            AbstractCommand.product = tmpTaskName;
		}

	}

    /**
     * Copies the bundled script, style and image files into js/ and css/ folders under
     * reportSaveDir, beside the HTML reports. Backslashes are turned into forward slashes first.
     * All copies share one try block, so the first failure silently skips the rest.
     */
    private static void CopyRes() {
        if (reportSaveDir == null || reportFileName == null) {
            return;
        }

        String dirJS = reportSaveDir.replace("\\", "/") + "/js/";
        String dirCSS = reportSaveDir.replace("\\", "/") + "/css/";

        try{
            BatchCopy.copyJarResource("/html/js/bootstrap.min.js", dirJS + "bootstrap.min.js");
            BatchCopy.copyJarResource("/html/js/dataTables.bootstrap.min.js", dirJS + "dataTables.bootstrap.min.js");
            BatchCopy.copyJarResource("/html/js/jquery-2.2.3.min.js", dirJS + "jquery-2.2.3.min.js");
            BatchCopy.copyJarResource("/html/js/jquery.dataTables.min.js", dirJS + "jquery.dataTables.min.js");
            BatchCopy.copyJarResource("/html/js/Chart.min.js", dirJS + "Chart.min.js");

            BatchCopy.copyJarResource("/html/css/AdminLTE.min.css", dirCSS + "AdminLTE.min.css");
            BatchCopy.copyJarResource("/html/css/bootstrap.min.css", dirCSS + "bootstrap.min.css");
            BatchCopy.copyJarResource("/html/css/dataTables.bootstrap.css", dirCSS + "dataTables.bootstrap.css");
            BatchCopy.copyJarResource("/html/css/jquery.dataTables.css", dirCSS + "jquery.dataTables.css");
            BatchCopy.copyJarResource("/html/css/details_close.png", dirCSS + "details_close.png");
            BatchCopy.copyJarResource("/html/css/details_open.png", dirCSS + "details_open.png");
            BatchCopy.copyJarResource("/html/css/feedback.gif", dirCSS + "feedback.gif");
            BatchCopy.copyJarResource("/html/css/ThreeIcon.png", dirCSS + "ThreeIcon.png");

            BatchCopy.copyJarResource("/html/css/sort_asc.png", dirCSS + "sort_asc.png");
            BatchCopy.copyJarResource("/html/css/sort_desc.png", dirCSS + "sort_desc.png");
            BatchCopy.copyJarResource("/html/css/sort_both.png", dirCSS + "sort_both.png");
            BatchCopy.copyJarResource("/html/css/sort_asc_disabled.png", dirCSS + "sort_asc_disabled.png");
            BatchCopy.copyJarResource("/html/css/sort_desc_disabled.png", dirCSS + "sort_desc_disabled.png");
        }catch(Exception e){

        }
    }
	

	 /**
     *
     * Write json format of test report
     */
    private static void CreateJSonReport(RedLineRuleResult result){
        // Skipped when the save directory or the report name is missing. Old files whose names
        // start with reportFileName and end in "json" are deleted before the new file is written.
        if(reportSaveDir == null || reportFileName == null){
            return;
        }
        //delete old json
        String fileName = reportFileName;
        File[] files = new File(reportSaveDir).listFiles();
        for (File f : files) {
            if (f.getName().startsWith(fileName) && f.getName().endsWith("json")) {
                f.delete();
            }
        }
        // write result to resultJson
        fileName = fileName + ".json";
        String path = reportSaveDir + "/" + fileName;

        JsonArray summaryArray = new JsonArray();
        JsonArray blockdetailArray = new JsonArray();
        JsonArray errordetailArray = new JsonArray();
        JsonArray warndetailArray = new JsonArray();
        JsonArray sugdetailArray = new JsonArray();

        // i, j, k and h number the entries of the block, risk, warning and suggestion arrays
        // separately, each starting at 1.
        int i=0,j=0,k=0,h=0;
        for (RedLineViolatedRule rule : result.violatedRuleList) {

            if(rule.rule.rulePriority.equalsIgnoreCase("0")) {
                JsonObject blockdetail = new JsonObject();
                i++;
                blockdetail.addProperty("no", String.valueOf(i));
                blockdetail.addProperty("classname", rule.className);
                blockdetail.addProperty("type", rule.rule.risk);
                blockdetail.addProperty("filepath", rule.rule.file);
                blockdetail.addProperty("rulename", rule.rule.cname);
                blockdetail.addProperty("ruleDescription", Q.TrimEnterFromString(rule.rule.ruleDescription));
                // The doc link fragment is "<ruleTypeName>-<ruleId>": type "Security" with rule id
                // "5" gives "Security-5".
                blockdetail.addProperty("docurl", "http://docs.redline.example/zh/document.html#" + (rule.rule.ruleType.ruleTypeName) + "-" + rule.rule.ruleId);
                blockdetail.addProperty("beginline", rule.beginline);
                blockdetail.addProperty("endline", rule.endline);
                blockdetailArray.add(blockdetail);
            }
            else if(rule.rule.rulePriority.equalsIgnoreCase("1")){
                 JsonObject errordetail = new JsonObject();
                        j++;
                        errordetail.addProperty("no", String.valueOf(j));
                // When className is empty and packageName contains "." after its first character,
                // the class name is taken from AndroidUtil.getLastSub(packageName) instead.
                if(Q.isEmpty(rule.className) && rule.packageName.indexOf(".") >0){
                    String fileString = AndroidUtil.getLastSub(rule.packageName);
                    errordetail.addProperty("classname", fileString);
                }else{
                    errordetail.addProperty("classname", rule.className);
                }
                        errordetail.addProperty("type", rule.rule.risk);
                        errordetail.addProperty("filepath", rule.rule.file);
                        errordetail.addProperty("rulename", rule.rule.cname);
                        errordetail.addProperty("ruleDescription", Q.TrimEnterFromString(rule.rule.ruleDescription));
                        errordetail.addProperty("docurl", "http://docs.redline.example/zh/document.html#" + (rule.rule.ruleType.ruleTypeName) + "-" + rule.rule.ruleId);
                        errordetail.addProperty("beginline", rule.beginline);
                        errordetail.addProperty("endline", rule.endline);
                        errordetailArray.add(errordetail);
            }
            else if(rule.rule.rulePriority.equalsIgnoreCase("2")) {
                JsonObject warndetail = new JsonObject();
                k++;
                warndetail.addProperty("no", String.valueOf(k));
                if(Q.isEmpty(rule.className) && rule.packageName.indexOf(".") >0){
                    String fileString = AndroidUtil.getLastSub(rule.packageName);
                    warndetail.addProperty("classname", fileString);
                }else{
                    warndetail.addProperty("classname", rule.className);
                }

                warndetail.addProperty("type", rule.rule.risk);
                warndetail.addProperty("filepath", rule.rule.file);
                warndetail.addProperty("rulename", rule.rule.cname);
                warndetail.addProperty("ruleDescription", Q.TrimEnterFromString(rule.rule.ruleDescription));
                warndetail.addProperty("docurl", "http://docs.redline.example/zh/document.html#" + (rule.rule.ruleType.ruleTypeName) + "-" + rule.rule.ruleId);
                warndetail.addProperty("beginline", rule.beginline);
                warndetail.addProperty("endline", rule.endline);
                warndetailArray.add(warndetail);
            }
            else{
                JsonObject sugdetail = new JsonObject();
                h++;
                sugdetail.addProperty("no", String.valueOf(h));
                // Unlike the other branches, this one checks for an empty packageName first and
                // writes an empty classname.
                if (Q.isEmpty(rule.packageName)){
                    sugdetail.addProperty("classname", "");
                } else if(Q.isEmpty(rule.className) && rule.packageName.indexOf(".") >0){
                    sugdetail.addProperty("classname", AndroidUtil.getLastSub(rule.packageName));
                }else{
                    sugdetail.addProperty("classname", rule.className);
                }
                sugdetail.addProperty("type", rule.rule.risk);
                sugdetail.addProperty("filepath", rule.rule.file);
                sugdetail.addProperty("rulename", rule.rule.cname);
                sugdetail.addProperty("ruleDescription", Q.TrimEnterFromString(rule.rule.ruleDescription));
                sugdetail.addProperty("docurl", "http://docs.redline.example/zh/document.html#" + (rule.rule.ruleType.ruleTypeName) + "-" + rule.rule.ruleId);
                sugdetail.addProperty("beginline", rule.beginline);
                sugdetail.addProperty("endline", rule.endline);
                sugdetailArray.add(sugdetail);
            }

        }
        JsonObject summarydetail = new JsonObject();
        {
            summarydetail.addProperty("serial_no", timeStamp);
            summarydetail.addProperty("user_name", user);
            summarydetail.addProperty("reportname", reportFileName);
            summarydetail.addProperty("proj_name",  proj_name);
        }
        summaryArray.add(summarydetail);

        // The top-level keys are block for priority 0, risk for 1, warning for 2 and optimizing
        // for everything else, plus a one-element summary array whose serial_no is timeStamp.
        JsonObject detail = new JsonObject();
        detail.add("block",blockdetailArray);
        detail.add("risk",errordetailArray);
        detail.add("warning",warndetailArray);
        detail.add("optimizing",sugdetailArray);
        detail.add("summary",summaryArray);
        JsonParser.createJson(path, detail);
    }


	//count file number and code line
	private static void CountFileAndCodeNum(RedLineRuleResult result){
		// The file count comes from AndroidUtil.javaListFiles when that list is not empty,
		// otherwise from a fresh search under scanSrcDir. The line total is the sum of the
		// per-file counts, so [120, 30] gives 150. If reading lines throws IOException, the total
		// stays 0 while the file count is still kept.
		File dirJavaFile = new File(scanSrcDir);
		List<File> javaList;
		if(AndroidUtil.javaListFiles.size()>0){
			javaList = AndroidUtil.javaListFiles;
		}else{
			javaList = AndroidUtil.researchJavaFile(dirJavaFile);
		}

		int fileNum = javaList.size();
		List<Integer> lineNumList = null;
		try {
			lineNumList = AndroidUtil.getJavaFileLineNum(dirJavaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int lineNum = 0;
		if (lineNumList != null) {
			for (int i = 0;i < lineNumList.size(); i++){
				lineNum += lineNumList.get(i);
			}
		}
		result.fileNum = fileNum;
		result.lineNum = lineNum;
	}


}

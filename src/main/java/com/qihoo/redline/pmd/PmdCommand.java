/*
 * Builds a per-run PMD rule set from the bundled red-line rules and runs PMD, an optional manifest
 * scan, optional CPD duplicate detection and FindBugs over the source directory. It then maps the
 * PMD report back onto the red-line rule tree. The steps depend on each other's files. The
 * constructor fixes the time-stamped temp paths. parse writes the rule file and also extends the
 * FindBugs filter and the CPD arguments from the configuration's filter entries. excute reads
 * those files, and parseResult reads the report they produce. The paths are static fields, so
 * every instance in a process shares the latest values. Scan and exclude entries are either a type
 * id such as "3" or a type plus a rule id such as "3-5".
 */
package com.qihoo.redline.pmd;

import com.qihoo.redline.RedLine;
import com.qihoo.redline.RedLineRule;
import com.qihoo.redline.RedLineRuleProgram;
import com.qihoo.redline.RedLineRuleType;
import com.qihoo.redline.command.AbstractCommand;
import com.qihoo.redline.cpd.CpdCommand;
import com.qihoo.redline.findbugs.FindBugsCommand;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.sdl7.ScanManifestXml;
import com.qihoo.utils.AndroidUtil;
import com.qihoo.utils.BatchCopy;
import com.qihoo.utils.FileUtil;
import com.qihoo.utils.Q;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pmd.PMD;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

public class PmdCommand extends AbstractCommand{
	private static Logger logger=LogManager.getLogger();
	/**
	 * Set to true by any argument that starts with "debug", ignoring case; nothing here sets it
	 * back to false.
	 */
	public static Boolean DEBUG = false;
	
	/**
	 * Passed to PMD as its suppress marker, so source lines that carry this word in a comment are
	 * left out of the PMD report.
	 */
	public final static String SUPPRESSMARKER = "nobug";
	

	
	public static String pmdXmlRuleSavePath = null;				//使用Pmd时默认规则源
	public static String findBugsReportPath = null;				//findbugs 报告保存路径 
	public static String cpdXmlReportPath = null;				//默认CPD扫描报告保存路径	
	/**
	 * Holds only the temp directory until init appends the time-stamped file name; the manifest
	 * scan, CPD and FindBugs are handed this same path.
	 */
	public static String pmdXmlReportPath = (USER_DIR_TMP + File.separator);				//默认Pmd扫描后得到的报告地址
	/**
	 * Replaced with a time-stamped name in the constructor; the bundled default is copied here
	 * only when no file exists yet, so entries added during parse are still present when FindBugs
	 * runs.
	 */
	public static String FilterPath = (USER_DIR_TMP + File.separator + "FindBugsFilter.xml");				//FindBugs过滤文件路径
	/**
	 * Defaults to the current time in milliseconds and ends every temp file name, so runs with
	 * different stamps do not share rule, report or filter files.
	 */
	public static String timeStamp = null;
	
	public PmdCommand(String args[]) {
		super(args);
		
		timeStamp = String.valueOf(System.currentTimeMillis());
		
		for (String arg : args) {
			
			// Matching uses the trimmed, lowercased argument, so "TimeStamp=" and "timestamp=" are
			// treated alike.
			String tmp = arg.trim().toLowerCase();
			
			// A timestamp with nothing after '=' is skipped and the current time stays.
			if(tmp.startsWith("timeStamp".toLowerCase()) && getArgument(arg.trim()) != null)
			{
				timeStamp = getArgument(arg.trim());
				// The stored value is read again from the lowercased argument: "timeStamp=Run1"
				// yields "run1", the text between the first and any second '='.
				timeStamp = tmp.split("=")[1];
			}
			
			// Any argument beginning with this prefix sets the inherited project name from its
			// value.
			if(tmp.startsWith("proj_name".toLowerCase()))
			{
				proj_name = getArgument(arg.trim());
			}
			
			if(tmp.startsWith("DEBUG".toLowerCase()))
			{
				DEBUG = true;
			}
		}
		
		//记录Pmd的规则保存路径
		pmdXmlRuleSavePath = (USER_DIR_TMP + File.separator 
        						+ "pmdRedLineRule_tmp_" + timeStamp + ".xml");	
		findBugsReportPath =  (USER_DIR_TMP + File.separator + "findbugs_" 
								+ timeStamp + ".xml"); 
		
		FilterPath =  (USER_DIR_TMP + File.separator + "FindBugsFilter_" 
				+ timeStamp + ".xml");
	}

	public boolean init(){	
		if(!super.init()){
			return false;
		}
		// Report paths are built only after the base init succeeds; for stamp 1700 the PMD report
		// is pmdRedLineReport_tmp_1700.xml in the temp directory.
		pmdXmlReportPath = (USER_DIR_TMP + File.separator +"pmdRedLineReport_tmp") 
				+ "_" + timeStamp + ".xml";
		
		cpdXmlReportPath = (USER_DIR_TMP + File.separator +"cpdRedLineReport_tmp") 
				+ "_" + timeStamp + ".xml";
		
		//先删除一次PMD的文件
		FileUtil.delFile(pmdXmlRuleSavePath);
		// Clearing a rule file or report left by an earlier run with the same stamp keeps parse
		// and parseResult from reading old content.
		FileUtil.delFile(pmdXmlReportPath);
		
		Q.debugPrintln("init002");
		return true;
	}

	
	public boolean initArguments() {
		if (!super.initArguments()) {
			return false;
		}
		
		Q.debugPrintln("initArguments002");
		return true;
	}

	public boolean parse() {
		try {		
			
            if (!super.parse()){
            	return false;
            }
            
            //生成PMD规则文件
            XmlParser pmdRedLineParser = new XmlParser("xml/PMD_RedLineRule_All.xml", true);
            //得到原始ruleNodes
            List<Node> allRules = pmdRedLineParser.getAllNodesFromRoot("rule");
            //清空原始ruleNodes
            pmdRedLineParser.removeAllNodesFromRoot("rule");
            
            // Every rule node was detached from the root above, so the root only regains what is
            // chosen here: with selected types, just the rules of those types or rule ids;
            // otherwise, the full list.
            if(!isScanAllTypes)
            {
            	pmdRedLineParser=addOrExcludeTypes(scanTypes,pmdRedLineParser,allRules,false);
            }
            //如果是全部扫描加上全部规则
            else
            	pmdRedLineParser.appendNodesToRoot(allRules);
            
			// Exclusion runs after selection and removes matched rule nodes from the document
			// again, so scanning "3" while excluding "3-5" leaves type 3 without rule 5.
			if(excludeTypes != null &&excludeTypes.length>0)	
			{
				pmdRedLineParser=addOrExcludeTypes(excludeTypes,pmdRedLineParser,allRules,true);			
			}
			
            //保存为临时规则文件
            pmdRedLineParser.saveAs(pmdXmlRuleSavePath);
	     
		} catch (Exception e) {
			// Any failure while loading, filtering or saving the rule set makes parse return false
			// instead of throwing.
			e.printStackTrace();
			return false;
		}
		
		Q.debugPrintln("parse002");		
		return true;
	}

	
	
	
	public boolean excute() {
		//根据传入参数设置pmd扫描选项,生成结果文件xml
		Set<String> scanTypeString = new HashSet<String>();
        // A rule-level entry such as "1-5" counts as its type "1" in the checks below; the rule
        // file already holds only that rule.
        if (scanTypes.length > 0) {
			      for (String scanType : scanTypes) {
			    	  scanTypeString.add(scanType.split("\\-")[0]);
			    }
        } 	
   
		Q.debugPrintln("excute001");
		System.out.println("Scanning Java Files...");
		
		//静态分析
		if(scanTypeString.contains("1")||scanTypeString.contains("3")||scanTypeString.contains("4"))
		{
			// Only types 1, 3 and 4 involve PMD rules; a run with only other types, or whose saved
			// rule file has no rule elements, never starts PMD.
			XmlParser xmlParser = new XmlParser(pmdXmlRuleSavePath, false);
			List<Node> ruleNodes = xmlParser.getRootChildrenNodes("rule");
			if(ruleNodes != null &&ruleNodes.size()!=0)
			{	
		        RunPMD();
			}
		}
		
		
		//SDL7扫描 
		if(scanTypeString.contains("4"))
		{
			Q.debugPrintln("excute002");
			// The manifest scan gets the same report path and rule file as PMD.
			ScanManifestXml.run
					(scanSrcDir, pmdXmlReportPath, pmdXmlRuleSavePath);
		}
		
		//代码查重
		if(this.cpd == true)
		{
			Q.debugPrintln("excute003");
			// CPD takes argsCPD, which parse may already have extended with an --exclude list.
			RunCPD();
		}
		
		System.out.println("Scanning Class Files...");
		// FindBugs runs on every call whatever the scan types; the type set only decides which
		// filter entries it keeps.
		RunFindBugs("FindBugsFilter.xml", scanTypeString);
		
		System.out.println("Generating Report...");
		Q.debugPrintln("excute004");
		return true;
	}
	
	
	/**
	 * 启动FindBugs，以及对应的Filter
	 */
	private void RunFindBugs(String findBugsXML,Set<String> scanTypeString)
	{
		//复制
		if(!FileUtil.exitsFile(FilterPath))
		{
			// The bundled filter named by findBugsXML is used only when the run's filter file is
			// absent.
			try {
				BatchCopy.copyJarResource("/xml/" + findBugsXML, 
						FilterPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//获得Filter
		XmlParser FindBugsFilter = new XmlParser(FilterPath, false);
		if(FindBugsFilter != null)
		{
			Node rootNode = FindBugsFilter.getRootNode();
			//获得FindBugsFilter所有Not节点
			List<Node> notNodes = 
					XmlParser.getAllChildrenNodes(rootNode, "Not");
			//遍历所有Not节点，将需要的规则剔除
	
			for(Node notNode : notNodes)
			{
				// Each Not element is judged by its Bug child's code, category and pattern
				// attributes; deleting the Not element takes that entry out of the saved filter.
				Node bugNode = XmlParser.getChildrenNode(notNode, "Bug");
				String codeValue = XmlParser.getNodeAttributeValue(bugNode, "code");
				String categoryValue = XmlParser.getNodeAttributeValue(bugNode, "category");
				String patternValue = XmlParser.getNodeAttributeValue(bugNode, "pattern");
				
				// Entries are dropped when their type is not requested: NP unless type 5, FIRELINE
				// unless type 2, the MT_CORRECTNESS category and the SBSC pattern unless type 6.
				// OBL is dropped on every run.
				if(!Q.isEmptyString(codeValue) && codeValue.equals("NP") 
						&& !scanTypeString.contains("5"))
				{
					notNode.getParentNode().removeChild(notNode);
				}
				
				if(!Q.isEmptyString(codeValue) && codeValue.equals("FIRELINE") 
						&& !scanTypeString.contains("2"))
				{
					notNode.getParentNode().removeChild(notNode);
				}
				
				if(!Q.isEmptyString(codeValue) && codeValue.equals("OBL") 
						)
				{
					notNode.getParentNode().removeChild(notNode);
				}
				if(!Q.isEmptyString(categoryValue) && categoryValue.equals("MT_CORRECTNESS") 
						&& !scanTypeString.contains("6"))
				{
					notNode.getParentNode().removeChild(notNode);
				}
				if(!Q.isEmptyString(patternValue) && 
						(patternValue.equals("SBSC_USE_STRINGBUFFER_CONCATENATION") )
						&& !scanTypeString.contains("6"))
				{
					notNode.getParentNode().removeChild(notNode);
				}
			}			
		}		
		//保存Filter
		FindBugsFilter.save();
		//执行FindBugs
		FindBugsCommand.run(scanSrcDir, findBugsReportPath, 
				pmdXmlReportPath, FilterPath);
	}
	
	/**
	 * 启动PMD
	 */
	private void RunPMD()
	{
		//生成命令行参数，执行PMD
        String[] args = new String[] { "-d", scanSrcDir, "-f",
        			"xml", "-R", pmdXmlRuleSavePath, "-r", 
					pmdXmlReportPath, "-suppressmarker", 
					SUPPRESSMARKER, "-encoding", "UTF-8"};

        // The arguments follow PMD's command line: sources from scanSrcDir, XML output, the
        // filtered rule file written by parse, the report path set in init, and UTF-8 decoding; so
        // parse and init must have run first.
        PMD.run(args);
	
	}
	
	/**
	 * 启动CPD
	 */
	private void RunCPD()
	{
		//生成命令行参数，执行CPD
		String[] cpdArgArray = argsCPD.toArray(new String[0]);
		//New CPD，并运行
		CpdCommand cpd = new CpdCommand(cpdArgArray,
				pmdXmlReportPath, cpdXmlReportPath);
		cpd.run();
	}
	
	
	
	/**
	 * 生成红线所需结果文件
	 * @return 红线结果集
	 */
	public RedLineRuleResult parseResult() {
		try {
			//如果文件不存在，创建一个默认文件xml(主要用于CPD只执行而PMD没执行的情况)
			if(!FileUtil.exitsFile(pmdXmlReportPath))
			{
				XmlParser.createXML(pmdXmlReportPath, "redline");
			}
			
			XmlParser pmdReportParser = new XmlParser(pmdXmlReportPath, 
					false);
			
			RedLine scanRedLine = new RedLine();
			
			// With explicit scan types, the result tree keeps the red-line type list but only PMD
			// programs, each rebuilt to hold just the requested types or rules; without them, the
			// whole red-line tree is cloned, other programs included.
			if (scanTypes != null && scanTypes.length > 0) {
				
				RedLine tmpRedLine = (RedLine) redLine.clone();
				
				scanRedLine.types = tmpRedLine.types;
				
				for(RedLineRuleProgram program : tmpRedLine.rulePrograms){
					
					if(!program.name.equalsIgnoreCase("pmd"))
						{
							continue;
						}
					
					RedLineRuleProgram filteredProgram = 
							(RedLineRuleProgram) program.clone();
					filteredProgram.ruleTypes.clear();
					
					scanRedLine.addRedLineRuleProgram(filteredProgram);
					
					// Example: scan types {"1", "3-5"} give a PMD program holding all of type 1
					// plus a copy of type 3 that contains only the rule whose id is 5.
					for (RedLineRuleType redLineRuleType : program.ruleTypes ) 
					{
						for (String scanType : scanTypes) 
						{
							String tmpTypes[] = scanType.split("\\-");
							if (redLineRuleType.ruleTypeId.
									equalsIgnoreCase(tmpTypes[0])) 
							{
								if (tmpTypes.length == 1) 
								{
									filteredProgram.addRuleTypes(redLineRuleType);
								} 
								else 
								{
									Set<RedLineRule> addRules = new HashSet<RedLineRule>();
									for (RedLineRule rule : redLineRuleType.rules) 
									{
										if(rule.ruleId.equalsIgnoreCase(tmpTypes[1]))
										{
											addRules.add(rule);
										}
									}
									// A second entry for the same type, such as "3-5" after "3-7",
									// merges its rules into the type already present instead of
									// adding the type twice.
									boolean isAdded = false;
									for(RedLineRuleType type : filteredProgram.ruleTypes )
									{
										if(type.ruleTypeId.equalsIgnoreCase
												(tmpTypes[0]))
										{
											isAdded = true;
											type.addRedLineRules(addRules);
										}
									}
									if (!isAdded) 
									{
										// The copied type is emptied before the selected rules go
										// in, so it carries only the matched rules.
										RedLineRuleType ruleType = (RedLineRuleType) redLineRuleType
												.clone();
										ruleType.rules.clear();
										filteredProgram.addRuleTypes(ruleType);
										ruleType.addRedLineRules(addRules);
									}
								}
							}
						}
					}

				}
				
			}
			else
			{
				scanRedLine = (RedLine)redLine.clone();
			}
			
			//精确到rule级别的排除
			if (excludeTypes != null && excludeTypes.length > 0) {
				for (String scanType : excludeTypes) 
				{
					// Each exclude entry is applied to every PMD program: "3" drops rule type 3
					// entirely, and "3-5" drops only the rules with id 5 from type 3.
					String tmpTypes[] = scanType.split("\\-");
					
					for (RedLineRuleProgram program : scanRedLine.rulePrograms) 
					{
						
						if(!program.name.equalsIgnoreCase("pmd"))
						{
							continue;
						}
						
						// Types and rules are gathered first and removed after their loops, since
						// changing a standard collection while a for-each loop walks it makes the
						// loop fail.
						Set<RedLineRuleType> removeTypes = new HashSet<RedLineRuleType>();
						for (RedLineRuleType redLineRuleType : program.ruleTypes) 
						{
							
								if (redLineRuleType.ruleTypeId.
										equalsIgnoreCase(tmpTypes[0])) 
								{
									if (tmpTypes.length == 1) 
									{
										removeTypes.add(redLineRuleType);
									} 
									else 
									{
										Set<RedLineRule> removeRules = new HashSet<RedLineRule>();
										for (RedLineRule rule : redLineRuleType.rules) 
										{
											//判断规则
											if(rule.ruleId.equalsIgnoreCase(tmpTypes[1]))
											{
												removeRules.add(rule);
											}
										}
										redLineRuleType.rules.removeAll(removeRules);
									}
								}
							
						}
						program.ruleTypes.removeAll(removeTypes);
					}
				}	
			}
			
			scanRedLine.print(); 
			//返回红线解析对象
			return PmdResultParser.parser(pmdReportParser, scanRedLine);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partial result.
			return null;
		}
	}



	/**
	 * 根据参数types生成对应Pmd红线规则，或从中排除对应规则。
	 * @param types
	 * @param pmdRedLineParser
	 * @param allRules
	 * @param isExclude
	 * @return  Pmd红线Parser对象，由此生成红线规则临时文件
	 */
	private XmlParser addOrExcludeTypes(String[] types,
			XmlParser pmdRedLineParser,List<Node> allRules,boolean isExclude){
		
		//读取配置中的过滤参数
		XmlParser Parser = new XmlParser(configuration, Conflag);	
		// Filter entries come from the configuration's args element; without that element, null is
		// returned in place of the parser.
		Node argsNode = Parser.getChildrenNodeOfRoot("args");
		
		if(argsNode == null)
		{
			return null;
		}
		
		List<Node> FiltersNodes = XmlParser.getAllChildrenNodes(argsNode, "filterRule");
		List<String> filterNamesPMDList = new ArrayList<String>();
		List<String> filterNamesFBList = new ArrayList<String>();
		if(FiltersNodes.size() > 0)
		{
			for(Node filterNode: FiltersNodes)
			{
				String filterName = XmlParser.getNodeAttributeValue(filterNode, "ruleName");
				// A name containing an underscore is taken as a FindBugs pattern, such as
				// SBSC_USE_STRINGBUFFER_CONCATENATION; any other name is taken as a PMD rule name.
				if(filterName.contains("_"))
				{
					filterNamesFBList.add(filterName);
				}
				else
				{
					filterNamesPMDList.add(filterName);
				}
			}
		}
		// FindBugs patterns go straight into the filter file, while PMD names act later as a
		// blacklist when rules are selected.
		if(filterNamesFBList.size() >0)
		{
			UpdateFBRuleFilter(filterNamesFBList);
		}
		
		List<Node> fileNodes = XmlParser.getAllChildrenNodes(argsNode, "filterFile");
		List<String> fileList = new ArrayList<String>();
		if(fileNodes.size() > 0)
		{
			for(Node fileNode: fileNodes)
			{
				String fileName = XmlParser.getNodeAttributeValue(fileNode, "Name");
				fileList.add(fileName);
			}
		}
		
		// File exclusions are applied before rule selection; each filterFile entry also extends
		// the FindBugs filter and the CPD arguments.
		pmdRedLineParser = UpdateXMLFilter(fileList, pmdRedLineParser);
		pmdRedLineParser = UpdatePMDRuleFilter(filterNamesPMDList, pmdRedLineParser, types, allRules, isExclude);
		return pmdRedLineParser;
	}


	/**
	 * Selects or removes rule nodes for each type entry by chaining three lookups. The red-line
	 * type with the entry's id gives a type name. The PMD program's rule type with that name gives
	 * red-line rules. Each rule's name then finds the matching node in allRules by its name
	 * attribute. Rules named in filterNamesPMDList are removed instead of added, even in scan
	 * mode.
	 */
	private XmlParser UpdatePMDRuleFilter(List<String> filterNamesPMDList, XmlParser pmdRedLineParser,
			String[] types, List<Node> allRules, boolean isExclude) {
		RedLineRuleProgram redLineRuleProgram = null;
		for (RedLineRuleProgram ruleProgram : redLine.rulePrograms) {
			if (ruleProgram.name.equalsIgnoreCase("pmd")) {
				redLineRuleProgram = ruleProgram;
				break;
			}
		}
		
		// Without a PMD program nothing is selected, and null is returned in place of the parser.
		if(redLineRuleProgram == null)
		{
			return null;
		}
				
		for(String type : types)
		{
			String[] tmpTypes = type.split("\\-");
			for (RedLineRuleType redLineRuleType : redLine.types) 
			{				
				//一级outid,二级identified
				if(redLineRuleType.ruleTypeId.equals(tmpTypes[0]))
				{
					for(RedLineRuleType ruleType : redLineRuleProgram.ruleTypes){
						if(ruleType.ruleTypeName.equalsIgnoreCase(redLineRuleType.ruleTypeName))
						{
							for(RedLineRule redLineRule:ruleType.rules){
								//遍历所有原始规则
								for(Node Rule:allRules)
								{
									String RuleName = null;
									
									if(Rule.getAttributes().getNamedItem("name")!=null)
									{
										RuleName = Rule.getAttributes().getNamedItem("name").getNodeValue();
									}
									
									if(redLineRule.ruleName.equalsIgnoreCase(RuleName))
									{
										// Example: entry "2-7" appends only the node whose
										// red-line rule in type 2 has id 7, while entry "2"
										// appends every rule of type 2; in exclude mode the same
										// matches are removed from the document.
										if(isExclude == true||filterNamesPMDList.contains(RuleName))
						        		{
											//删除黑名单或Exclude
											if(tmpTypes.length == 1)
											{
												// Failures from this removal are ignored so the
												// remaining rules are still processed.
												try{
								        			XmlParser.removeNodeFromParent(Rule);
												}
												catch(Exception E)
												{
													
												}
											}
								        	else if(tmpTypes[1].equalsIgnoreCase(redLineRule.ruleId))//tmpTypes[1]==原始规则ID
								        		XmlParser.removeNodeFromParent(Rule);
										}
										else	//添加白名单
										{
											if(tmpTypes.length == 1)
												pmdRedLineParser.appendNodeToRoot(Rule);
								        	else if(tmpTypes[1].equalsIgnoreCase(redLineRule.ruleId))		//相同的添加进去
								        		pmdRedLineParser.appendNodeToRoot(Rule);
										}
									}
								}						
							}
						}
					}
				}
				
			}
		}
		return pmdRedLineParser;
	}


	
	/**
	 * 根据参数excludefile生成对应的xml规则文件
	 * @param fileList
	 * @return 
	 */

	private XmlParser UpdateXMLFilter(List<String> fileList, XmlParser pmdRedLineParser) 
	{
		if(fileList.size() > 0)
		{
			for(String fileString : fileList)
			{
				fileString = parseExcludeString(fileString);
				Node fileNode = pmdRedLineParser.createNode("exclude-pattern");
				Node fileTextNode = pmdRedLineParser.createTextNode("exclude-pattern", fileString);
				fileNode.appendChild(fileTextNode);
				pmdRedLineParser.appendNodeToRoot(fileNode);
			}
			// The FindBugs filter and the CPD exclusions are only touched when there is at least
			// one filterFile entry.
			UpdateFindbugsFilter(fileList);
			AddCPDExclude(fileList);
			return pmdRedLineParser;
		}
		else
		{
			return pmdRedLineParser;
		}
	}

	private void AddCPDExclude(List<String> fileList) 
	{
		String CPDExclude = "";
		for(String fileString : fileList)
		{
			// Only bare file names are handled: "Foo.java" is searched for under scanSrcDir and
			// every found path is added, while entries with a '/' or without ".java" give CPD
			// nothing.
			if(fileString.endsWith(".java") && fileString.indexOf("/") < 0)
			{
				List<File> resultList = new ArrayList<File>();
				File srcFile = new File(scanSrcDir);
				resultList = AndroidUtil.getFilePath(srcFile, fileString, resultList);
				if(!Q.isEmptyList(resultList))
				{
					for(File filepath : resultList)
					{
						CPDExclude += (FileUtil.getRealFilePath(filepath.toString()) + ",");
					}
				}
			}
		}
		
		// The joined list keeps a trailing comma, as in "p1,p2,"; when nothing was found, no
		// --exclude option is added.
		if (!Q.isEmpty(CPDExclude)) 
		{
			argsCPD.add("--exclude");
			argsCPD.add(CPDExclude);
		}

	}
	
	private void UpdateFBRuleFilter(List<String> filterNamesFBList) {
		
		//复制
		if(!FileUtil.exitsFile(FilterPath))
		{
			try {
				BatchCopy.copyJarResource("/xml/FindBugsFilter.xml",
						FilterPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//获得Filter
		XmlParser FindBugsFilter = new XmlParser(FilterPath, false);
		if(FindBugsFilter != null)
		{
			for(String fileString : filterNamesFBList)
			{
				Map<String, String> attrMap = new HashMap<String, String>();
				// Each name becomes a Match element whose Bug child carries it as the pattern
				// attribute, appended to the filter root.
				Node matchNode = FindBugsFilter.createNode("Match");
				attrMap.put("pattern", fileString);
				Node fileNode = FindBugsFilter.createNode("Bug", attrMap);
				matchNode.appendChild(fileNode);
				FindBugsFilter.appendNodeToRoot(matchNode);
			}
			//保存Filter
			FindBugsFilter.save();
		}		
	}
	
	
	private void UpdateFindbugsFilter(List<String> fileList) {
		
		//复制
		if(!FileUtil.exitsFile(FilterPath))
		{
			try {
				BatchCopy.copyJarResource("/xml/FindBugsFilter.xml",
						FilterPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//获得Filter
		XmlParser FindBugsFilter = new XmlParser(FilterPath, false);
		if(FindBugsFilter != null)
		{
			for(String fileString : fileList)
			{
				Map<String, String> attrMap = new HashMap<String, String>();
				Node matchNode = FindBugsFilter.createNode("Match");
				// Entries ending in ".java" become Class matches and the rest become Package
				// matches; a leading '~' marks the name as a regular expression in the FindBugs
				// filter format.
				if(fileString.endsWith(".java"))
				{
					fileString = parseClassString(fileString);
					attrMap.put("name", fileString);
					Node fileNode = FindBugsFilter.createNode("Class", attrMap);
					matchNode.appendChild(fileNode);
					FindBugsFilter.appendNodeToRoot(matchNode);
				}
				else
				{
					fileString = parsePackString(fileString);
					attrMap.put("name", fileString);
					Node fileNode = FindBugsFilter.createNode("Package", attrMap);
					matchNode.appendChild(fileNode);
					FindBugsFilter.appendNodeToRoot(matchNode);
				}
			}
			//保存Filter
			FindBugsFilter.save();
		}		
	}
	
	private String parsePackString(String fileString)
	{
		// SpotBugs adds "\.[^.]+" to a Package name, so "com/a/" and "com/a" both become
		// "~.*com\.a(\..*)?", which takes the classes of com.a and of its subpackages.
		if(fileString.endsWith("/"))
		{
			fileString = fileString.substring(0, fileString.length()-1);
		}
		return "~.*" + fileString.replace("/","\\.") + "(\\..*)?";
	}
	
	private String parseClassString(String fileString)
	{
		// The ".java" suffix is removed, so the input must end with it. "a/Foo.java" becomes
		// "~.*a\.*Foo" and "Foo.java" becomes "~(.*\.)?Foo".
		fileString = fileString.substring(0, fileString.length()-5);
		if(fileString.indexOf("/") >= 0)
		{
			fileString = fileString.replace("/", "\\.*");
			if(fileString.startsWith(".*"))
			{
				fileString = "~"+fileString;
			}
			else
			{
				fileString = "~.*" + fileString;
			}
		}
		else
		{
			fileString = "~(.*\\.)?" + fileString;
		}
		return fileString;
	}

	/**
	 * 解析exclude文件字符串
	 * @param fileString
	 * @return 以正则表达式输出
	 */
	private String parseExcludeString(String fileString) 
	{
		if(fileString.endsWith(".java"))
		{
			if(fileString.startsWith("/"))
			{
				fileString = ".*" + fileString;
			}
			else
			{
				fileString = ".*/" + fileString;
			}
			return fileString;
		}
		
		if(fileString.indexOf("/") >=0 && !fileString.endsWith(".java"))
		{
			if(fileString.startsWith("/") && fileString.endsWith("/"))
			{
				fileString = ".*" +fileString + ".*";
			}
			else if(fileString.startsWith("/") && !fileString.endsWith("/"))
			{
				fileString = ".*" +fileString + "/.*";
			}
			else if(!fileString.startsWith("/") && fileString.endsWith("/"))
			{
				fileString = ".*/" +fileString + ".*";
			}
			else
			{
				fileString = ".*/" +fileString + "/.*";
			}
			return fileString;
		}
		
		// A name with no '/' and no ".java" suffix is passed through unchanged.
		return fileString;
	}

	
	/**
	 * 获取基本红线规则 
	 * @param ruleNode
	 * @return
	 */
	public RedLineRule getBasicRedLineRule(Node ruleNode )
	{
		// Returns null for a node without a name attribute, and in that case the shared id counter
		// is not advanced; otherwise the description and priority texts are copied onto the rule.
		RedLineRule rule = new RedLineRule();
		rule.ruleName = XmlParser.getNodeAttributeValue(ruleNode, "name");
		if(rule.ruleName == null)
		{
			return null;
		}
		Node descNode = XmlParser.getChildrenNode(ruleNode, "description"); 
		rule.ruleDescription = descNode.getTextContent();
		rule.ruleId = String.valueOf(AbstractCommand.basicStartRuleId);
		// The counter is static and advanced once per built rule, so from a start of 100
		// successive rules get ids 100, 101, 102.
		AbstractCommand.basicStartRuleId++;
		Node priorityNode = XmlParser.getChildrenNode(ruleNode, "priority"); 
		rule.rulePriority = priorityNode.getTextContent();
		return rule;
	}

}

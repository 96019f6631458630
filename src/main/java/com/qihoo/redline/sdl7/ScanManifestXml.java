package com.qihoo.redline.sdl7;

import com.qihoo.utils.AndroidUtil;
import com.qihoo.utils.FileUtil;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class ScanManifestXml {
	
	/**
	 * 按规则配置扫描AndroidManifest.xml
	 * 
	 * @param scanSrcDir
	 * @param pmdXmlReportPath
	 * @param pmdXmlRuleSavePath
	 */
	public static void run(String scanSrcDir, String pmdXmlReportPath,
			String pmdXmlRuleSavePath) {
		
		//获取XML文件路径列表
		List<File> xmlFiles = AndroidUtil.getXmlPath(scanSrcDir);
		
		//.获取XML文件
		if (!FileUtil.exitsFile(pmdXmlReportPath))
			XmlParser.createXML(pmdXmlReportPath, "redline");
		// The report file is created before the early return, so it exists even when no XML files
		// are found.
		XmlParser xmlReport = new XmlParser(pmdXmlReportPath, false);

		// 开始进行扫描
		if (xmlFiles == null || xmlFiles.size() <= 0)
			return;

		//pmd的xmlRulesave.xml的解析
		XmlParser pmdRedLineParser = new XmlParser(pmdXmlRuleSavePath, false);
		// Rules run in document order, and each matching rule scans every XML file.
		List<Node> allRules = pmdRedLineParser.getAllNodesFromRoot("rule");
		
		// 没有name属性的rule沿用上一个rule名字
		String ruleName = null;
		// A rule without a name attribute reruns the previous named rule, adding its violations to
		// the report again; before any named rule it is skipped. Names not listed in the switch are
		// ignored.
		for (Node rule : allRules) {
			
			// .加载所有rule名字
			if (rule.getAttributes().getNamedItem("name") != null) {
				ruleName = rule.getAttributes().getNamedItem("name")
						.getNodeValue();
			}
			
			if (ruleName == null) {
				continue;
			}
			// .匹配执行函数
			switch (ruleName) {
			case "ProtectionLevelRule":
				ProtectionLevelRule.protectionLevel(xmlFiles, xmlReport);
				break;
			case "OpenFileRule":
				OverrideOpenFileRule.CheckOpenFile(xmlFiles, xmlReport);
				break;
			case "AllowBackupRule":
				AllowBackupRule.allowBackupCheck(xmlFiles, xmlReport);
				break;
			case "ActivityExportedOverMuchRule":
				ActivityExportedOverMuchRule.CheckExportedNum(xmlFiles, xmlReport);
				break;
			case "DebuggableRule":
				DebuggableRule.debuggableCheck(xmlFiles, xmlReport);
				break;
			case "BroadcastReceiverExportedTrueRule":
				BroadcastReceiverExportedTrueRule.checkExportedTrue(xmlFiles, xmlReport);
				break;
			case "FragmentRule":
				FragmentRule.CheckFragmentNum(xmlFiles, xmlReport);
				break;
			case "CheckIntentParseUriRule":
				IntentParseUriRule.CheckCondition(xmlFiles, xmlReport);
				break;
			case "DDosBlockRule":
				DDosBlockRule.checkExported(xmlFiles, xmlReport);
				break;
			}
		}
	}
}

package com.qihoo.redline.sdl7;

import com.qihoo.utils.Q;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ProtectionLevelRule {
	
	/**
	 * Reports every permission in each listed manifest whose protectionLevel is absent or exactly
	 * "normal". Hits from all files go into xmlParser, which is saved once after the last file.
	 */
	public static void protectionLevel(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			Node rootNode = xmlManifest.getRootNode();
			List<Node>  list = XmlParser.getAllChildrenNodes(rootNode, "permission");
			if(list.size() > 0){
				for (Node report : list) {
					String nameString = XmlParser.getNodeAttributeValue(report, "android:name");
					String LevelString = XmlParser.getNodeAttributeValue(report, "android:protectionLevel");
					// 未声明protectionLevel或为normal时报告
					if(LevelString == null || LevelString.equals("normal")){
						SetProtectionLevelXML(filePath, xmlParser, nameString, report);
					}
				}
			}
		}
		xmlParser.save();
	}

	private static void SetProtectionLevelXML(File filePath,
			XmlParser xmlParser, String nameString, Node report) {
		Map<String, String> mapXml = new HashMap<String, String>();
		Map<String, String> mapAttr = new HashMap<String, String>();
		// endline is the line stored on the permission node. beginline steps back one line per
		// attribute, e.g. line 20 with 3 attributes gives 17.
		String endLine = report.getUserData("lineNumber").toString();

		int beginline = 0;
		if (report.getAttributes() != null && !Q.isEmpty(endLine)) {
			beginline = Integer.parseInt(endLine)
					- report.getAttributes().getLength();
		}
		mapXml.put("name", filePath.toString());
		mapXml.put("linenum", "0");
		// Each reported permission gets its own file element, so a manifest with two hits appears
		// twice.
		Node fileNode = xmlParser.appendNodeToRoot("file", mapXml);
		mapAttr.put("beginline", Integer.toString(beginline));
		mapAttr.put("endline", endLine);
		mapAttr.put("class", "AndroidManifest.xml");
		mapAttr.put("externalInfoUrl", "");
		mapAttr.put("method", report.getNodeName());
		mapAttr.put("ruleId", "7");
		mapAttr.put("ruleTypeId", "4");
		mapAttr.put("package", filePath.toString());
		mapAttr.put("priority", "2");
		mapAttr.put("rule", "ProtectionLevelRule");
		mapAttr.put("ruleset", "360RedLine");
		String msg = "The ProtectionLevelRule at AndroidManifest.xml";
		xmlParser.appendNode(fileNode, "violation", mapAttr, msg);
	}
}

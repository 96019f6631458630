package com.qihoo.redline.sdl7;

import com.qihoo.utils.Q;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ProtectionLevelRule {
	public static void protectionLevel(File xmlpath,XmlParser ReportXml){
		XmlParser xp = new XmlParser(xmlpath.toString(), false);
		Node rootNode = xp.getRootNode();
		List<Node> per = XmlParser.getAllChildrenNodes(rootNode, "permission");
		if (per.size() > 0) {//找全部permission节点
			for (Node node : per) {
				String nameString = XmlParser.getNodeAttributeValue(node,"android:name");	//获得permission节点name属性值
 				String LevelString = XmlParser.getNodeAttributeValue(node,"android:protectionLevel"); //获得permission节点protectionLevel属性值
				// A permission with no protectionLevel attribute, or with "normal", is reported.
				// Any other level is skipped.
				if (LevelString == null || LevelString.equals("normal")) {//如果没有加protectionLevel属性或为normal
					// Each reported permission appends its own file entry and saves the report.
					// Three such permissions give three file entries and three saves.
					SetProtectionLevelXML(xmlpath,ReportXml,nameString,node);
				}
			}
		}
	}
	private static void SetProtectionLevelXML(File xmlpath,XmlParser xmactive,
			String namestr,Node node) {
		Map<String, String> mapXml = new HashMap<String, String>();
		Map<String, String> mapAttr = new HashMap<String, String>();
		int beginline = 0;
		// The node must carry "lineNumber" user data. If it is missing, toString is called on null
		// and throws.
		String lineNumber = node.getUserData("lineNumber").toString();
		if(node.getAttributes() != null && !Q.isEmpty(lineNumber)){
			int nodeAttributeCount = node.getAttributes().getLength();
			// Steps back one line per attribute from the recorded line. Line 12 with 3 attributes
			// gives beginline 9.
			beginline = Integer.parseInt(lineNumber)-nodeAttributeCount;
		}
		mapXml.put("name", xmlpath.toString());
		// The file entry's linenum is always "0". The position goes in the violation's beginline
		// and endline.
		mapXml.put("linenum", "0");
		Node retNode1 = xmactive.appendNodeToRoot("file", mapXml);
		
		mapAttr.put("begincolumn", lineNumber);
		mapAttr.put("beginline", Integer.toString(beginline));
		mapAttr.put("endline", lineNumber);
		mapAttr.put("class", "AndroidManifest.xml");
		mapAttr.put("externalInfoUrl", "");
		mapAttr.put("method", node.getNodeName());
		mapAttr.put("ruleId", "7");
		mapAttr.put("ruleTypeId", "4");
		mapAttr.put("package", xmlpath.toString());
		mapAttr.put("priority", "2");
		mapAttr.put("rule", "protectionLevelRule");
		mapAttr.put("ruleset", "360RedLine");
		xmactive.appendNode(retNode1, "violation", mapAttr, "The protectionLevelRule at AndroidManifest.xml");
		xmactive.save();
	}
}

package com.qihoo.redline.sdl7;

import com.qihoo.utils.Q;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * AndroidManifest.xml规则共用：判断组件是否导出，把命中的元素写入报告。
 */
class ManifestViolation {

	/**
	 * 组件导出：android:exported="true"，或未写android:exported且带intent-filter
	 * （Android对activity/receiver/service的默认做法；provider一般不带intent-filter，需显式写true）。
	 */
	static boolean isExported(Node component) {
		String exported = XmlParser.getNodeAttributeValue(component, "android:exported");
		if (exported == null) {
			return XmlParser.getChildrenNode(component, "intent-filter") != null;
		}
		return exported.equals("true");
	}

	/**
	 * 为命中的元素追加一个file元素，内含一个violation。
	 */
	static void report(File filePath, XmlParser xmlParser, Node element,
			String rule, String ruleId, String priority) {
		Map<String, String> mapXml = new HashMap<String, String>();
		Map<String, String> mapAttr = new HashMap<String, String>();
		// endline is the line stored on the element. beginline steps back one line per
		// attribute, e.g. line 20 with 3 attributes gives 17.
		String endLine = element.getUserData("lineNumber").toString();

		int beginline = 0;
		if (element.getAttributes() != null && !Q.isEmpty(endLine)) {
			beginline = Integer.parseInt(endLine)
					- element.getAttributes().getLength();
		}
		mapXml.put("name", filePath.toString());
		mapXml.put("linenum", "0");
		// Each reported element gets its own file element, so a manifest with two hits appears
		// twice.
		Node fileNode = xmlParser.appendNodeToRoot("file", mapXml);
		mapAttr.put("beginline", Integer.toString(beginline));
		mapAttr.put("endline", endLine);
		mapAttr.put("class", "AndroidManifest.xml");
		mapAttr.put("externalInfoUrl", "");
		mapAttr.put("method", element.getNodeName());
		mapAttr.put("ruleId", ruleId);
		mapAttr.put("ruleTypeId", "4");
		mapAttr.put("package", filePath.toString());
		mapAttr.put("priority", priority);
		mapAttr.put("rule", rule);
		mapAttr.put("ruleset", "360RedLine");
		String msg = "The " + rule + " at AndroidManifest.xml";
		xmlParser.appendNode(fileNode, "violation", mapAttr, msg);
	}
}

/*
 * Parses each listed manifest and reports every application element whose android:debuggable is
 * exactly "true" as rule 2 with priority 1, saving the shared report after the last file.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class DebuggableRule {

	/**
	 * Reports each application element whose android:debuggable is "true".
	 */
	public static void debuggableCheck(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> list = XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "application");
			for (Node application : list) {
				// With the literal first, a missing attribute (null) just fails the test, and
				// values such as "TRUE" do not match.
				if ("true".equals(XmlParser.getNodeAttributeValue(application, "android:debuggable"))) {
					ManifestViolation.report(filePath, xmlParser, application, "DebuggableRule", "2", "1");
				}
			}
		}
		xmlParser.save();
	}
}

/*
 * Reports custom permissions that do not set a protection level above normal: each listed manifest
 * is parsed, and every permission element whose android:protectionLevel is missing or exactly
 * normal is written to the shared report through ManifestViolation.report.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class ProtectionLevelRule {
	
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
		// The report is saved once after all files, even when none held a permission.
		xmlParser.save();
	}

	private static void SetProtectionLevelXML(File filePath,
			XmlParser xmlParser, String nameString, Node report) {
		ManifestViolation.report(filePath, xmlParser, report, "ProtectionLevelRule", "7", "2");
	}
}

package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class AllowBackupRule {

	/**
	 * Reports each application element whose android:allowBackup is not "false"; Android allows
	 * backup when the attribute is absent.
	 */
	public static void allowBackupCheck(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> list = XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "application");
			for (Node application : list) {
				// 未声明allowBackup或不为false时报告
				if (!"false".equals(XmlParser.getNodeAttributeValue(application, "android:allowBackup"))) {
					ManifestViolation.report(filePath, xmlParser, application, "AllowBackupRule", "1", "2");
				}
			}
		}
		xmlParser.save();
	}
}

/*
 * Checks each listed manifest for activity, receiver, service and provider elements that are
 * exported but declare no android:permission. Each hit is appended to the shared report parser as
 * rule 5 with priority 2, and the report is saved once after the last file.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class DDosBlockRule {

	/** 检查的组件元素 */
	private static final String[] COMPONENTS = { "activity", "receiver", "service", "provider" };

	/**
	 * Reports each exported component (see ManifestViolation.isExported) without
	 * android:permission, component kind by kind.
	 */
	public static void checkExported(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			for (String component : COMPONENTS) {
				// Each pass looks for one tag name from the root, so a file's hits are grouped by
				// kind in COMPONENTS order: activities, then receivers, services and providers.
				for (Node node : XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), component)) {
					if (ManifestViolation.isExported(node)
							&& XmlParser.getNodeAttributeValue(node, "android:permission") == null) {
						ManifestViolation.report(filePath, xmlParser, node, "DDosBlockRule", "5", "2");
					}
				}
			}
		}
		xmlParser.save();
	}
}

/*
 * Flags each manifest that exports too many activities. For each manifest it collects the
 * activities ManifestViolation.isExported accepts and, only when their number exceeds the limit,
 * reports every one of them into the shared report, which is saved once after all files.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class ActivityExportedOverMuchRule {

	/** 一个AndroidManifest.xml中允许导出的activity数量上限 */
	static final int MAX_EXPORTED_ACTIVITIES = 5;

	/**
	 * When a manifest exports more than MAX_EXPORTED_ACTIVITIES activities, reports each of its
	 * exported activities.
	 */
	public static void CheckExportedNum(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> exported = new ArrayList<Node>();
			for (Node activity : XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "activity")) {
				if (ManifestViolation.isExported(activity)) {
					exported.add(activity);
				}
			}
			// The comparison is strict: five exported activities pass, while six cause all six to
			// be reported.
			if (exported.size() > MAX_EXPORTED_ACTIVITIES) {
				for (Node activity : exported) {
					ManifestViolation.report(filePath, xmlParser, activity, "ActivityExportedOverMuchRule", "4", "3");
				}
			}
		}
		// The save runs once after the loop, and still runs when filePaths is empty.
		xmlParser.save();
	}
}

/*
 * Finds activities that are exported and have a BROWSABLE category somewhere below them. Each one
 * is reported once as rule 8 with priority 2, and the shared report is saved after all files.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class IntentParseUriRule {

	/**
	 * Reports each exported activity (see ManifestViolation.isExported) with an intent-filter
	 * category android.intent.category.BROWSABLE, once however many such filters it has.
	 */
	public static void CheckCondition(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> list = XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "activity");
			for (Node activity : list) {
				// Export is checked first, so the descendant search runs only for exported
				// activities. A non-null match means at least one category under the activity
				// carries the BROWSABLE name.
				if (ManifestViolation.isExported(activity)
						&& XmlParser.getDescendantsChildrenNodeByAttribute(activity, "category",
								"android:name", "android.intent.category.BROWSABLE") != null) {
					// The report uses the name CheckIntentParseUriRule, the same string
					// ScanManifestXml switches on, not the class name.
					ManifestViolation.report(filePath, xmlParser, activity, "CheckIntentParseUriRule", "8", "2");
				}
			}
		}
		xmlParser.save();
	}
}

/*
 * Reports each receiver element in every given manifest that ManifestViolation.isExported treats
 * as exported. It adds one entry per receiver to the shared report and saves that report after all
 * manifests are processed.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class BroadcastReceiverExportedTrueRule {

	/**
	 * Reports each exported receiver: android:exported="true", or an intent-filter without
	 * android:exported (see ManifestViolation.isExported).
	 */
	public static void checkExportedTrue(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> list = XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "receiver");
			for (Node receiver : list) {
				if (ManifestViolation.isExported(receiver)) {
					ManifestViolation.report(filePath, xmlParser, receiver, "BroadcastReceiverExportedTrueRule", "3", "2");
				}
			}
		}
		// Saving only here means an exception on a later manifest leaves the entries already added
		// unsaved.
		xmlParser.save();
	}
}

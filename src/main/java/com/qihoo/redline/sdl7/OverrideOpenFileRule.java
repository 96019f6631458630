/*
 * Reports each exported provider in the listed manifests as rule 6 with priority 1, saving the
 * shared report once after the last file.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class OverrideOpenFileRule {

	/**
	 * Reports each exported provider (see ManifestViolation.isExported): other apps can call its
	 * openFile.
	 */
	public static void CheckOpenFile(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> list = XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "provider");
			for (Node provider : list) {
				// A provider with neither android:exported nor an intent-filter does not count as
				// exported and is skipped.
				if (ManifestViolation.isExported(provider)) {
					ManifestViolation.report(filePath, xmlParser, provider, "OpenFileRule", "6", "1");
				}
			}
		}
		xmlParser.save();
	}
}

package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

import org.w3c.dom.Node;

public class FragmentRule {

	/**
	 * Reports each exported activity (see ManifestViolation.isExported) whose android:name
	 * contains "PreferenceActivity". The manifest does not give the super class, so a
	 * PreferenceActivity is known only by its name.
	 */
	public static void CheckFragmentNum(List<File> filePaths, XmlParser xmlParser) {
		for (File filePath : filePaths) {
			XmlParser xmlManifest = new XmlParser(filePath.toString(), false);
			List<Node> list = XmlParser.getAllChildrenNodes(xmlManifest.getRootNode(), "activity");
			for (Node activity : list) {
				String name = XmlParser.getNodeAttributeValue(activity, "android:name");
				if (name != null && name.contains("PreferenceActivity")
						&& ManifestViolation.isExported(activity)) {
					ManifestViolation.report(filePath, xmlParser, activity, "FragmentRule", "9", "1");
				}
			}
		}
		xmlParser.save();
	}
}

package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

// SKELETON: to be written (issue 3)
public class BroadcastReceiverExportedTrueRule {
	public static void checkExportedTrue(List<File> filePaths, XmlParser xmlParser) {
	}
}

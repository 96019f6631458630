package com.qihoo.redline.sdl7;

import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.List;

// SKELETON: to be written (issue 3)
public class DDosBlockRule {
	public static void checkExported(List<File> filePaths, XmlParser xmlParser) {
	}
}

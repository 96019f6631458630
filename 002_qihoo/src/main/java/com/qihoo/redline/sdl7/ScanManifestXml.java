package com.qihoo.redline.sdl7;

import com.qihoo.redline.pmd.PmdCommand;
import com.qihoo.utils.AndroidUtil;
import com.qihoo.utils.XmlParser;

import java.io.File;

public class ScanManifestXml
{
	/**
	 * xmactive is the report file path. Every rule below appends to the same parser, so their
	 * order sets the order of entries in the report.
	 */
	public static void run(String projectpath,String xmactive) 
	{		
		File xmlpath  = AndroidUtil.getXmlPath(projectpath);
		// The DEBUG markers are numbered in call order. The last one printed shows which rule was
		// reached.
		if(PmdCommand.DEBUG)
			System.out.println("DEBUG_001");
		XmlParser xmactivite = new XmlParser(xmactive, false);
		// If no manifest path is found, none of the rules run.
		if(xmlpath!=null){
		 	if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_002");
			ProtectionLevelRule.protectionLevel(xmlpath,xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_003");
			ActivityExportedOverMuchRule.CheckExportedNum(xmlpath,xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_004");
			DDosBlockRule.checkExported(xmlpath, xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_005");
			AllowBackupRule.allowBackupCheck(xmlpath, xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_006");
			DebuggableRule.debuggableCheck(xmlpath, xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_007");
			FragmentRule.CheckFragmentNum(xmlpath,xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_008");
			OverrideOpenFileRule.CheckOpenFile(xmlpath, xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_009");
			IntentParseUriRule.CheckCondition(xmlpath, xmactivite);
			if(PmdCommand.DEBUG)
      			System.out.println("DEBUG_010");
		}
	}
}

/*
 * Records a directory tree as XML by appending a "Files" node under the given metadata node, then
 * one element per entry below the path, named "file" plus its depth and holding the entry's name.
 * Every element attaches to that one "Files" node, so only the tag names show nesting.
 */
package com.qihoo.utils;

import java.io.File;

import org.w3c.dom.Node;

public class DealProguardFile {
	public static XmlParser getFileAsXML(String path,
			Node testMetadata,XmlParser reportParse)
	{
		Node srcedtNode = reportParse.appendNode(testMetadata, "Files");
		File file = new File(path);
		int deep = 0;
		// A plain file path leaves "Files" empty.
		if(file.isDirectory())
		{
			reportParse = ListDirectory(deep, file,srcedtNode,reportParse);
		}
		return reportParse;
	}
	
    private static XmlParser ListDirectory(int deep,File file,Node node,XmlParser reportParse){
        File[] fileList = file.listFiles();
        // listFiles() returns null when the directory cannot be read
        if (fileList == null) {
        	return reportParse;
        }
        
        deep++;
        
        for (File item: fileList) {
        	// Depth 1 means a top-level entry, so the deepest tag produced is "file10".
        	reportParse.appendNode(node, "file"+deep,item.getName());
        	if(item.isDirectory())
        	{
        		// recursion stops below ten directory levels
        		if(deep < 10)
        		{
        			file = new File(item.getPath());
        			ListDirectory(deep,file,node,reportParse);
        		}
        	}
        }
        
        return reportParse;
    }
}

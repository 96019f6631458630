/*
 * Opens the given XML file, parses it with a reader that records source positions, and returns the
 * line number stored on the first permission element.
 */
package com.qihoo.redline.sdl7;

import com.qihoo.utils.PositionalXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlLine {
	//获取第一个permission节点的行号
	@SuppressWarnings("resource")
	public static int getLineNum(File xmlpath) throws IOException,
			SAXException {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(xmlpath.toString()));
		} catch (FileNotFoundException e) {
			throw e;
		}
		Document doc = PositionalXMLReader.readXML(is);
		NodeList newnodes = doc.getElementsByTagName("permission"); // 获得所有permission节点列表
		// The line number is user data the positional reader attached to each element; with no
		// permission element, item(0) is null and this line throws.
		int lineNumber = Integer.valueOf(newnodes.item(0).getUserData("lineNumber").toString());
		return lineNumber;
	}
}

/*
 * Builds a DOM by hand from SAX events so each element can record the line the parser reports at
 * its start tag. Open elements sit on a stack, and buffered character data is attached to the
 * innermost open element whenever a tag starts or ends. An element is linked to its parent only
 * when it closes, and the outermost one becomes the document root.
 */
package com.qihoo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML into a DOM whose elements carry the line of their start tag as user data
 * "lineNumber".
 */
public class PositionalXMLReader {
	public static final String LINE_NUMBER = "lineNumber";

	public static Document readXML(InputStream is) throws IOException, SAXException {
		final Document doc;
		SAXParser parser;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser();
			// The empty Document serves only as node factory and container; the SAX parser reads
			// the input.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		final Deque<Element> stack = new ArrayDeque<Element>();
		final StringBuilder text = new StringBuilder();
		DefaultHandler handler = new DefaultHandler() {
			private Locator locator;

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				flushText();
				Element el = doc.createElement(qName);
				for (int i = 0; i < attributes.getLength(); i++) {
					// The factory is not namespace-aware, so prefixed names such as android:name
					// are stored as written and must be looked up by that full name.
					el.setAttribute(attributes.getQName(i), attributes.getValue(i));
				}
				// Stored as text, for example "7".
				el.setUserData(LINE_NUMBER, String.valueOf(locator.getLineNumber()), null);
				stack.push(el);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				flushText();
				Element closed = stack.pop();
				// An empty stack after the pop means the root element has just closed.
				if (stack.isEmpty()) {
					doc.appendChild(closed);
				} else {
					stack.peek().appendChild(closed);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			private void flushText() {
				// Text outside any element is dropped; whitespace between tags is kept as text
				// nodes.
				if (text.length() > 0 && !stack.isEmpty()) {
					stack.peek().appendChild(doc.createTextNode(text.toString()));
				}
				text.setLength(0);
			}
		};
		parser.parse(is, handler);
		return doc;
	}
}

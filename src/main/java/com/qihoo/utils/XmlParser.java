/*
 * Loads an XML document through PositionalXMLReader from a file or a classpath resource. It offers
 * lookups and edits on that DOM and writes it out through a Transformer. Instance methods work on
 * the loaded document and its root, while the static helpers take any node. Load, create and write
 * failures are rethrown through Q.throwError, which declares no checked exception.
 */
package com.qihoo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM over one XML file, or over a classpath resource when isResource is true (the "xml/..."
 * paths). Elements carry their line as user data "lineNumber". save writes back to the file.
 */
public class XmlParser {
	private Document document;
	/**
	 * Kept as given; save writes to it as a file path even when the document came from a resource.
	 */
	private String path;

	public XmlParser(String path, boolean isResource) {
		this.path = path;
		InputStream in = null;
		try {
			if (isResource) {
				in = XmlParser.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
			} else {
				in = new FileInputStream(path);
			}
			// getResourceAsStream gives null for a missing resource.
			if (in == null) {
				Q.throwError("XML not found: " + path);
			}
			document = PositionalXMLReader.readXML(in);
		} catch (Exception e) {
			Q.throwError(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes a new file holding only an empty root element.
	 */
	public static void createXML(String path, String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			write(doc, path);
		} catch (Exception e) {
			Q.throwError(e);
		}
	}

	private static void write(Document doc, String path) throws Exception {
		// No indentation is requested, so the output keeps only the whitespace text nodes the
		// document already has.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		File file = new File(path);
		// Missing folders are created; a bare file name has no parent and is written relative to
		// the working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		transformer.transform(new DOMSource(doc), new StreamResult(file));
	}

	public void save() {
		saveAs(path);
	}

	public void saveAs(String newPath) {
		try {
			write(document, newPath);
		} catch (Exception e) {
			Q.throwError(e);
		}
	}

	public Node getRootNode() {
		return document.getDocumentElement();
	}

	public Node getChildrenNodeOfRoot(String name) {
		return getChildrenNode(getRootNode(), name);
	}

	public List<Node> getRootChildrenNodes(String name) {
		return getChildrenNodes(getRootNode(), name);
	}

	public List<Node> getAllNodesFromRoot(String name) {
		return getAllChildrenNodes(getRootNode(), name);
	}

	public void removeAllNodesFromRoot(String name) {
		// Removal runs over the copied list rather than a live NodeList, so it does not shift
		// while nodes are removed; the root itself is never matched.
		for (Node node : getAllNodesFromRoot(name)) {
			removeNodeFromParent(node);
		}
	}

	public Node appendNodeToRoot(String name) {
		return appendNode(getRootNode(), name);
	}

	public Node appendNodeToRoot(String name, Map<String, String> attrs) {
		return appendNode(getRootNode(), name, attrs);
	}

	/**
	 * A node of another document is copied in first.
	 */
	public Node appendNodeToRoot(Node node) {
		// importNode with deep=true copies the whole subtree into this document, and the copy, not
		// the argument, is what gets appended.
		if (node.getOwnerDocument() != document) {
			node = document.importNode(node, true);
		}
		return getRootNode().appendChild(node);
	}

	public void appendNodesToRoot(List<Node> nodes) {
		for (Node node : nodes) {
			appendNodeToRoot(node);
		}
	}

	public Node appendNode(Node parent, String name) {
		return parent.appendChild(createNode(name));
	}

	public Node appendNode(Node parent, String name, Map<String, String> attrs) {
		return parent.appendChild(createNode(name, attrs));
	}

	public Node appendNode(Node parent, String name, String text) {
		// Passes null attributes, which createNode accepts.
		return appendNode(parent, name, null, text);
	}

	public Node appendNode(Node parent, String name, Map<String, String> attrs, String text) {
		Node node = appendNode(parent, name, attrs);
		// Null text adds no text node; "" adds an empty one.
		if (text != null) {
			node.appendChild(document.createTextNode(text));
		}
		return node;
	}

	public Node createNode(String name) {
		return document.createElement(name);
	}

	/**
	 * Null attribute values are left out.
	 */
	public Node createNode(String name, Map<String, String> attrs) {
		Element element = document.createElement(name);
		if (attrs != null) {
			for (Map.Entry<String, String> attr : attrs.entrySet()) {
				// {"name":"x","v":null} yields only name="x".
				if (attr.getValue() != null) {
					element.setAttribute(attr.getKey(), attr.getValue());
				}
			}
		}
		return element;
	}

	/**
	 * The text node for an element of that name; the caller appends it.
	 */
	public Node createTextNode(String name, String text) {
		return document.createTextNode(text);
	}

	public static void removeNodeFromParent(Node node) {
		// A node with no parent, such as a detached node or the document itself, makes this throw
		// NullPointerException.
		node.getParentNode().removeChild(node);
	}

	/**
	 * The first direct child element of that name, or null.
	 */
	public static Node getChildrenNode(Node parent, String name) {
		List<Node> children = getChildrenNodes(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	public static List<Node> getChildrenNodes(Node parent, String name) {
		List<Node> list = new ArrayList<Node>();
		if (parent == null) {
			return list;
		}
		NodeList children = parent.getChildNodes();
		// Direct children only; text and comment nodes are skipped, and the name match is exact
		// and case-sensitive.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * Every descendant element of that name, in document order.
	 */
	public static List<Node> getAllChildrenNodes(Node parent, String name) {
		List<Node> list = new ArrayList<Node>();
		// A Document or null gives an empty list, since only Elements are searched; per DOM, "*"
		// matches every element.
		if (parent instanceof Element) {
			NodeList nodes = ((Element) parent).getElementsByTagName(name);
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(nodes.item(i));
			}
		}
		return list;
	}

	public static String getChildrenNodeText(Node parent, String name) {
		Node child = getChildrenNode(parent, name);
		// Text of the whole subtree under the child, not only its direct text nodes.
		return child == null ? null : child.getTextContent();
	}

	public static String getNodeAttributeValue(Node node, String attrName) {
		if (node == null) {
			return null;
		}
		NamedNodeMap attrs = node.getAttributes();
		// Non-element nodes may have no attribute map; both that case and a missing attribute give
		// null rather than "".
		Node attr = attrs == null ? null : attrs.getNamedItem(attrName);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * The first descendant named nodeName whose attribute equals value, or null.
	 */
	public static Node getDescendantsChildrenNodeByAttribute(Node parent, String nodeName, String attrName, String value) {
		for (Node node : getAllChildrenNodes(parent, nodeName)) {
			// Calling equals on value keeps a missing attribute from matching; a null value never
			// matches.
			if (value != null && value.equals(getNodeAttributeValue(node, attrName))) {
				return node;
			}
		}
		return null;
	}

	public Node getDescendantsChildrenNodeByAttributeFromRoot(String nodeName, String attrName, String value) {
		return getDescendantsChildrenNodeByAttribute(getRootNode(), nodeName, attrName, value);
	}
}

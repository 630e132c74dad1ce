/*
 * Reads XML from the stream into a map from each direct child element of the root to its trimmed
 * text. A nested element adds its text to its parent's value. A repeated name keeps the last
 * value. Text placed directly under the root is ignored, and malformed XML throws.
 */
package com.norsaza.luckmomdoctor.update;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器上的版本文件：根元素下每个子元素的名字和文字，如versionCode、minVersion、versionName、size、content、url
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
		NodeList childNodes = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(childNode.getNodeName(), childNode.getTextContent().trim());
			}
		}
		return hashMap;
	}
}

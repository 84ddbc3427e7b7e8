package com.gv.epg.common.util;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 解析API返回的xml, 路径以"."分隔, 从根元素开始, 如"result.status"
 */
public class XmlParse {

	private Document document;

	/**
	 * Text that is not well-formed XML throws IllegalArgumentException, with the text in the
	 * message.
	 */
	public XmlParse(String xml) {
		try {
			document = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			throw new IllegalArgumentException("xml格式不对: " + xml, e);
		}
	}

	/** The element at the dotted path below the root element, null where the path is missing. */
	public Element getElement(String path) {
		Element element = document.getRootElement();
		// The first name is a child of the root, not the root itself: "result.status" finds
		// root/result/status. Each step takes the first child with that name.
		for (String name : path.split("\\.")) {
			if (element == null) {
				return null;
			}
			element = element.element(name);
		}
		return element;
	}

	public String getElementText(String path) {
		Element element = getElement(path);
		return element == null ? null : element.getText();
	}

	public String getElementText(Element element, String name) {
		return element.elementText(name);
	}
}

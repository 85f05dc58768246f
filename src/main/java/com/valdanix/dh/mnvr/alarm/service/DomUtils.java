/*
 * Parses XML text into a dom4j root element with external entities and external DTD loading
 * switched off. It then turns each child of the root's Devices element into an
 * id-to-registDeviceCode entry, which DeviceService uses.
 */
package com.valdanix.dh.mnvr.alarm.service;

import com.google.common.collect.Maps;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DomUtils {
	public static Element getRoot(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// Wrapping keeps DocumentException as the only checked exception callers must handle.
			throw new DocumentException(e.getMessage(), e);
		}
        Document document = reader.read(new StringReader(xml)); // 生成Document对象
        return document.getRootElement(); // 获取Document对象的根元素
	}
	
	public static Map<String, String> getDeviceMap(Element root) throws DocumentException {
		Map<String, String> map = Maps.newHashMap();
		Element devices = root.element("Devices");
		// Every child element counts as a device, whatever its tag name.
		List<Element> deviceElements = devices.elements();
		Attribute attr = null;
		String id = null;
		String name = null;
		for (Element ele : deviceElements) {
			attr = ele.attribute("id");
			id = attr.getValue();
			
			attr = ele.attribute("registDeviceCode");
			name = attr.getValue();
			
			// A later element with a repeated id overwrites the earlier one, so two elements with
			// id "1" leave only the last code.
			map.put(id, name);
		}
		return map;
	}

}

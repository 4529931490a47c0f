/*
 * Fills an object's fields, including inherited ones, from a DOM element by reflection, taking
 * each value from an attribute or child element named after the field or its AutoFill key. Simple
 * types are parsed from text, while arrays, ArrayLists and nested objects are built by recursing
 * into matching elements. Errors on one field are swallowed so the rest still fill.
 */
package com.garlavo.common.parser.reflect;

import com.garlavo.common.util.DOMUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLAutoFill {

	public static void fill(Object object, Element element) {
		Class<?> clazz = object.getClass();

		Field[] fields = AutoFillHelper.getAllFields(clazz);

		for (Field field : fields) {
			try {
				Element tempElement = element;
				String tagName = field.getName();

				AutoFill autoFill = field.getAnnotation(AutoFill.class);

				if (autoFill != null) {
					if (autoFill.ignore()) {
						continue;
					}
					
					String key = autoFill.key();
					String[] keys = autoFill.path();

					if (key != null && key.length() > 0) {
						tagName = key;
					}

					// Each path name selects a child of the current element; a missing step resets
					// the search to the root element.
					for (int i = 0; i < keys.length; i++) {
						String pKey = keys[i];

						Node cNode = DOMUtil.getChildNode(tempElement, "", pKey);

						if (cNode != null) {
							tempElement = (Element) cNode;
						} else {
							tempElement = element;
							break;
						}
					}
				}

				// Fill this field
				Node cNode = DOMUtil.getChildNode(tempElement, tagName);

				// An attribute wins over a child element of the same name.
				if (tempElement.hasAttribute(tagName)) {
					String value = tempElement.getAttribute(tagName);
					AutoFillHelper.setValue(object, field, value);
				} else if (cNode != null) {
					Class<?> fClazz = field.getType();

					if (fClazz.isArray()) {
						Class<?> cClazz = fClazz.getComponentType();

						// getElementsByTagName matches descendants at any depth, so same-named
						// elements nested deeper are also collected.
						NodeList nodeList = tempElement.getElementsByTagName(tagName);
						int len = nodeList.getLength();
						Object fArray = Array.newInstance(cClazz, len);

						for (int i = 0; i < len; i++) {
							if (AutoFillHelper.isPrimitiveType(cClazz)) {
								Element element2 = (Element) nodeList.item(i);
								String vValue = DOMUtil.getTextValue(element2);
								Object v = AutoFillHelper.getValue(cClazz, vValue);
								Array.set(fArray, i, v);
							} else {
								// Element and nested classes need an accessible no-argument
								// constructor, and the array is assigned only after every item is
								// built.
								Object cObject = cClazz.newInstance();
								Element element2 = (Element) nodeList.item(i);
								fill(cObject, element2);
								Array.set(fArray, i, cObject);
							}
						}

						field.setAccessible(true);
						field.set(object, fArray);
					} else if (ArrayList.class == fClazz) {
						Class<?> cClazz = AutoFillHelper.getListComponentType(field);

						NodeList nodeList = tempElement.getElementsByTagName(tagName);
						int len = nodeList.getLength();
						ArrayList<Object> fList = new ArrayList<Object>(len);

						for (int i = 0; i < len; i++) {
							Object v = null;

							if (AutoFillHelper.isPrimitiveType(cClazz)) {
								String vStr = DOMUtil.getTextValue((Element) nodeList.item(i));
								v = AutoFillHelper.getValue(cClazz, vStr);
							} else {
								v = cClazz.newInstance();
								Element element2 = (Element) nodeList.item(i);
								fill(v, element2);
							}
							
							fList.add(v);
						}

						field.setAccessible(true);
						field.set(object, fList);
					} else if (AutoFillHelper.isPrimitiveType(fClazz)) {
						// Text parsing goes through AutoFillHelper.setValue, so a malformed number
						// throws and the field keeps its prior value.
						String value = DOMUtil.getTextValue(cNode);
						AutoFillHelper.setValue(object, field, value);
					} else {
						Object cObject = fClazz.newInstance();
						Element element2 = (Element) cNode;
						fill(cObject, element2);
						field.setAccessible(true);
						field.set(object, cObject);
					}
				}
			} catch (Exception e) {

			}
		}
	}
}

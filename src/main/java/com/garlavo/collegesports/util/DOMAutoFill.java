/*
 * Fills an object's String fields by reflection from one XML element. Attributes are read first,
 * then child nodes whose first child holds text. Each node name is turned into a camelCase field
 * name, and the trimmed text is stored in the field of that name. Names with no such declared
 * field, or whose field is not a String, are skipped without notice, because every reflection
 * error is caught and dropped.
 */
package com.garlavo.collegesports.util;

import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMAutoFill {
    /**
     * Copies the element's attribute values and child node values into the
     * same-named String fields of obj.
     */
    public static void fill(Object obj, Element parent) {
        // 提取xml的属性值,并填充到object
        // 提取xml的值,并填充到object
        Class<?> clazz = obj.getClass();
        // Because attributes are handled first, a child node that maps to the same field
        // overwrites the attribute's value.
        for (int i = 0; i < parent.getAttributes().getLength(); i++) {
            Node node = parent.getAttributes().item(i);

            // An attribute's first child is its Text node, which holds the value.
            if (node.getFirstChild() != null) {
                String nodeName = node.getNodeName();
                String nodeValue = node.getFirstChild().getNodeValue().trim();
                nodeName = converToAndroidFiledVariable(nodeName);
                try {
                    // getDeclaredField finds only fields declared on obj's own class, so inherited
                    // fields are never filled.
                    Field myField = clazz.getDeclaredField(nodeName);
                    myField.setAccessible(true);
                    if (myField != null) {
                        // Field.set throws for a field that is not a String, and the catch below
                        // drops it.
                        myField.set(obj, nodeValue);
                    }
                } catch (Exception e) {
                }
            }
        }

        for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
            Node node = parent.getChildNodes().item(i);
            // Text nodes have no children, and a child whose first child is an element has a null
            // value, so both are skipped.
            if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null) {
                String nodeName = node.getNodeName();
                String nodeValue = node.getFirstChild().getNodeValue().trim();
                nodeName = converToAndroidFiledVariable(nodeName);
                try {
                    Field myField = clazz.getDeclaredField(nodeName);
                    myField.setAccessible(true);
                    if (myField != null) {
                        myField.set(obj, nodeValue);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The first piece after splitting is lowercased and each later piece is capitalized,
     * e.g. "start_time" gives "startTime".
     */
    private static String converToAndroidFiledVariable(String nodeName) {
        String _nodeName = "";
        // Names with neither "_" nor "-" are returned unchanged, so "StartTime" stays "StartTime".
        if (nodeName.indexOf("_") != -1 || nodeName.indexOf("-") != -1) {
            String[] colNames = nodeName.split("_");
            for (String colName : colNames) {
                // A piece containing "-" is added once per hyphen part; an
                // empty piece such as from "a__b" makes substring(0, 1) throw.
                if (colName.indexOf("-") != -1) {
                    String[] colNames_ = colName.split("-");
                    for (String col_ : colNames_) {
                        String firstSres = col_.substring(0, 1);
                        String nodeNameTemp = col_.substring(1);
                        String otherSres = nodeNameTemp.toLowerCase();
                        // Only the very first letter of the result is lowercased, and every later
                        // piece is capitalized; "event-date_id" gives "event", then "Date", then
                        // "Id", making "eventDateId".
                        nodeNameTemp = (_nodeName.isEmpty() ? firstSres.toLowerCase() : firstSres.toUpperCase()) + otherSres;
                        _nodeName += nodeNameTemp;
                    }
                    continue;
                }
                String firstSres = colName.substring(0, 1);
                String nodeNameTemp = colName.substring(1);
                String otherSres = nodeNameTemp.toLowerCase();
                nodeNameTemp = (_nodeName.isEmpty() ? firstSres.toLowerCase() : firstSres.toUpperCase()) + otherSres;
                _nodeName += nodeNameTemp;
            }
        } else {
            _nodeName = nodeName;
        }

        return _nodeName;
    }
}

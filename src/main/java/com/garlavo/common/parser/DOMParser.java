/*
 * Turns an XML string into a DOM document, using a new DocumentBuilderFactory on each call; every
 * failure, null input included, comes out as a ParserException.
 */
package com.garlavo.common.parser;

import com.garlavo.common.parser.exception.ParserException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses XML text into a DOM document, with the settings DOMUtil's readers expect: comments
 * dropped and CDATA merged into the text nodes.
 */
public final class DOMParser {

    private DOMParser() {
    }

    public static Document parseFromXml(String xml) throws ParserException {
        if (xml == null) {
            throw new ParserException("XML data cannot be null.");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        // Coalescing joins CDATA sections with the text next to them into one text node, so a
        // reader finds an element's text in a single node.
        factory.setCoalescing(true);
        try {
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Builder configuration errors and parse errors alike are wrapped, with the original
            // kept as the cause.
            throw new ParserException(e);
        }
    }
}

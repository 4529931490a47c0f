/*
 * Turns JSON or XML input into NLData trees whose nodes come from an NLFactory, falling back to
 * NLFactory.DEFAULT when none is given. The static newJSONInstance and newXMLInstance methods pick
 * one of two nested subclasses, and each exposes parseStream for raw bytes and parseData for text
 * or already-parsed objects. The JSON side maps objects to dictionaries, arrays to arrays and
 * everything else to primitives; the XML side turns every element into a dynamic node holding its
 * attributes, child elements and text. Both return an undefined node rather than null for absent
 * or empty input, and wrap library errors in NLParseException.
 */
package com.garlavo.framework.application.collection;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class NLParser {

    private final NLFactory mFactory;

    public NLParser() {
        this(null);
    }

    public NLParser(NLFactory aFactory) {
        mFactory = aFactory == null ? NLFactory.DEFAULT : aFactory;
    }

    public static NLParser newJSONInstance() {
        return new NLJSONParser();
    }

    public static NLParser newJSONInstance(NLFactory aFactory) {
        return new NLJSONParser(aFactory);
    }

    public static NLParser newXMLInstance() {
        return new NLXMLParser();
    }

    public static NLParser newXMLInstance(NLFactory aFactory) {
        return new NLXMLParser(aFactory);
    }

    protected NLMutablePrimitive newPrimitive() {
        return mFactory.newPrimitive();
    }

    protected NLMutableArray newArray() {
        return mFactory.newArray();
    }

    protected NLMutableDictionary newDictionary() {
        return mFactory.newDictionary();
    }

    protected NLMutableDynamic newDynamic() {
        return mFactory.newDynamic();
    }

    protected NLUndefined newUndefined() {
        return mFactory.newUndefined();
    }

    /**
     * Reads with the platform default charset and drops line terminators, so lines are joined with
     * nothing between them: "{\"a\":\n1}" becomes "{\"a\":1}". Closing the reader also closes the
     * given stream.
     */
    protected static String toString(InputStream aInputStream) throws NLParseException {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(aInputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            throw new NLParseException(e);
        } finally {
            closeQuietly(bufferedReader);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads a single serialized Java object and closes the stream whether or not reading succeeds;
     * I/O and missing-class errors both surface as NLParseException.
     */
    protected static Object toObject(InputStream aInputStream) throws NLParseException {
        Object object = null;
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(aInputStream);
            object = objectInputStream.readObject();
        } catch (IOException e) {
            throw new NLParseException(e);
        } catch (ClassNotFoundException e) {
            throw new NLParseException(e);
        } finally {
            closeQuietly(objectInputStream);
        }
        return object;
    }

    /**
     * A close failure is only printed, so it never replaces the caller's result or exception.
     */
    private static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract NLData parseStream(InputStream aInputStream) throws NLParseException;

    public abstract NLData parseData(Object aData) throws NLParseException;

    static final class NLJSONParser extends NLParser {

        NLJSONParser() {
        }

        NLJSONParser(NLFactory aFactory) {
            super(aFactory);
        }

        @Override
        public NLData parseStream(InputStream aInputStream) throws NLParseException {
            // The whole stream is read into one string first and then handled like text passed to
            // parseData.
            return parseData(toString(aInputStream));
        }

        /**
         * Already-built JSONObject or JSONArray values are mapped directly; text is cleaned by
         * trimJSON and parsed with one JSONTokener.nextValue call. Null input and text that is
         * empty after trimming give an undefined node, while any other input type is rejected.
         */
        @Override
        public NLData parseData(Object aData) throws NLParseException {
            NLData data = null;
            if (aData != null) {
                if (aData instanceof JSONArray || aData instanceof JSONObject) {
                    try {
                        data = allocate(aData);
                    } catch (JSONException e) {
                        throw new NLParseException(e);
                    }
                } else if (aData instanceof CharSequence) {
                    String json = trimJSON(aData.toString());
                    if (json.length() != 0) {
                        JSONTokener tokener = new JSONTokener(json);
                        try {
                            aData = tokener.nextValue();
                            data = allocate(aData);
                        } catch (JSONException e) {
                            throw new NLParseException(e);
                        }
                    }
                } else {
                    throw new NLParseException("Unsupported data source.");
                }
            }
            if (data == null) {
                data = newUndefined();
            }
            return data;
        }

        /**
         * Recurses through nested objects and arrays, so nesting depth is bounded only by the call
         * stack; scalars, including JSONObject.NULL for a JSON null, become primitive nodes.
         */
        private NLData allocate(Object aObject) throws JSONException {
            NLData result;
            if (aObject instanceof JSONObject) {
                result = newDictionary((JSONObject) aObject);
            } else if (aObject instanceof JSONArray) {
                result = newArray((JSONArray) aObject);
            } else {
                result = newPrimitive(aObject);
            }
            return result;
        }

        private NLData newDictionary(JSONObject aJSONObject) throws JSONException {
            NLMutableDictionary dictionary = newDictionary();
            for (Iterator<?> i = aJSONObject.keys(); i.hasNext(); ) {
                String key = i.next().toString();
                Object o = aJSONObject.get(key);
                NLData data = null;
                data = allocate(o);
                dictionary.put(key, data);
            }
            return dictionary;
        }

        /**
         * Elements keep their JSON order because they are added by ascending index.
         */
        private NLData newArray(JSONArray aJSONArray) throws JSONException {
            NLMutableArray array = newArray();
            for (int i = 0, l = aJSONArray.length(); i < l; i++) {
                NLData data;
                Object o = aJSONArray.get(i);
                data = allocate(o);
                array.add(data);
            }
            return array;
        }

        private NLData newPrimitive(Object aPrimitive) {
            NLMutablePrimitive primitive = newPrimitive();
            primitive.set(aPrimitive);
            return primitive;
        }

        /**
         * Strips a leading assignment and one trailing semicolon so script-style text parses as
         * plain JSON. Example: "var data = {\"a\":1};" has its '=' at index 9, before any '{', so
         * only the text after it is kept, the ';' is cut and the rest trimmed to "{\"a\":1}".
         */
        private static String trimJSON(String aJSON) {
            aJSON = aJSON.trim();
            int end = aJSON.length();
            if (end == 0) {
                return aJSON;
            }
            int equalPosition = -1;
            // The scan stops at the first brace, bracket or quote, so an '=' inside the value, as
            // in "{\"k\":\"a=b\"}", is never taken for an assignment.
            for (int i = 0; i < end; i++) {
                char c = aJSON.charAt(i);
                if (c == '=') {
                    equalPosition = i;
                    break;
                } else if (c == '{' || c == '[' || c == '\'' || c == '"') {
                    break;
                }
            }
            boolean shouldTrim = false;
            if (equalPosition >= 0) {
                shouldTrim = true;
                aJSON = aJSON.substring(equalPosition + 1);
            }
            if (aJSON.endsWith(";")) {
                shouldTrim = true;
                aJSON = aJSON.substring(0, aJSON.length() - 1);
            }
            // A second trim is needed only when something was cut, since cutting can expose spaces
            // around the value.
            if (shouldTrim) {
                aJSON = aJSON.trim();
            }
            return aJSON;
        }

    }

    static final class NLXMLParser extends NLParser {

        /**
         * One factory, configured once in the static block, serves every XML parser instance; each
         * parse asks it for a new DocumentBuilder.
         */
        private static final DocumentBuilderFactory FACTORY;

        static {
            FACTORY = DocumentBuilderFactory.newInstance();
            FACTORY.setIgnoringComments(true);
            FACTORY.setIgnoringElementContentWhitespace(true);
            // Coalescing merges CDATA sections into neighbouring text, so fill sees them as
            // ordinary Text nodes.
            FACTORY.setCoalescing(true);
            // Keep external entities and DTDs from being loaded.
            disableFeature("http://xml.org/sax/features/external-general-entities");
            disableFeature("http://xml.org/sax/features/external-parameter-entities");
            disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
        }

        private static void disableFeature(String aFeature) {
            try {
                FACTORY.setFeature(aFeature, false);
            } catch (ParserConfigurationException e) {
                // Not every parser implementation supports this feature.
            }
        }

        NLXMLParser() {
        }

        NLXMLParser(NLFactory aFactory) {
            super(aFactory);
        }

        /**
         * A null stream gives an undefined node; otherwise newDocument closes the stream once
         * parsing ends, whether it succeeded or failed.
         */
        @Override
        public NLData parseStream(InputStream aInputStream) throws NLParseException {
            NLData data = null;
            if (aInputStream != null) {
                try {
                    data = parseDocument(newDocument(aInputStream));
                } catch (SAXException e) {
                    throw new NLParseException(e);
                } catch (IOException e) {
                    throw new NLParseException(e);
                }
            }
            if (data == null) {
                data = newUndefined();
            }
            return data;
        }

        /**
         * Text is parsed into a new Document, a Document is read from its root element, and a bare
         * Element is converted directly; other input types are rejected.
         */
        @Override
        public NLData parseData(Object aData) throws NLParseException {
            NLData data = null;
            if (aData != null) {
                Document document = null;
                if (aData instanceof CharSequence) {
                    try {
                        document = newDocument(aData.toString());
                    } catch (SAXException e) {
                        throw new NLParseException(e);
                    } catch (IOException e) {
                        throw new NLParseException(e);
                    }
                    data = parseDocument(document);
                } else if (aData instanceof Document) {
                    document = (Document) aData;
                    data = parseDocument(document);
                } else if (aData instanceof Element) {
                    data = parseElement((Element) aData);
                } else {
                    throw new NLParseException("Unsupported data source.");
                }
            }
            if (data == null) {
                data = newUndefined();
            }
            return data;
        }

        private NLData parseDocument(Document aDocument) {
            NLData data = null;
            if (aDocument != null) {
                data = parseElement(aDocument.getDocumentElement());
            }
            if (data == null) {
                data = newUndefined();
            }
            return data;
        }

        /**
         * Every element, even one holding only text, becomes a dynamic node, so callers read
         * attributes, children and text from one kind of node.
         */
        private NLData parseElement(Element aElement) {
            NLData data = null;
            if (aElement != null) {
                NLMutableDynamic dynamic = newDynamic();
                fill(dynamic, aElement);
                data = dynamic;
            }
            if (data == null) {
                data = newUndefined();
            }
            return data;
        }

        /**
         * Attributes are stored first, then child nodes in document order, all in the same key
         * space of aParent. Example: for <r><i>1</i><i>2</i></r> the first i node is stored under
         * "i" and the second is peered onto it by put, so get("i").length() is 2 and
         * get("i").get(1) holds "2".
         */
        private void fill(NLMutableDynamic aParent, Element aElement) {
            String selector;

            NamedNodeMap attributes = aElement.getAttributes();
            if (attributes != null) {
                for (int i = 0, l = attributes.getLength(); i < l; i++) {
                    Node node = attributes.item(i);
                    if (node != null) {
                        NLMutablePrimitive primitive = newPrimitive();
                        primitive.set(node.getNodeValue());
                        selector = node.getNodeName();
                        aParent.put(selector, primitive);
                    }
                }
            }
            NodeList elements = aElement.getChildNodes();
            if (elements != null) {
                for (int i = 0, l = elements.getLength(); i < l; i++) {
                    Node node = elements.item(i);
                    // Attributes were stored earlier as primitives, so a child element with the
                    // same name as an attribute replaces that entry, because put only peers onto
                    // dynamic nodes.
                    if (node instanceof Element) {
                        selector = node.getNodeName();
                        NLMutableDynamic dynamic = newDynamic();
                        fill(dynamic, (Element) node);
                        aParent.put(selector, dynamic);
                    } else if (node instanceof Text) {
                        String value = node.getNodeValue();
                        if (value != null) {
                            value = value.trim();
                            if (value.length() != 0) {
                                aParent.set(value);
                            }
                        }
                    }
                }
            }
        }

        /**
         * A new builder is created for each parse; a configuration failure becomes an unchecked
         * IllegalStateException.
         */
        private static DocumentBuilder newDocumentBuilder() {
            try {
                return FACTORY.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Leading whitespace is trimmed because XML allows nothing before an XML declaration.
         */
        private static Document newDocument(String aDocument) throws SAXException, IOException {
            Reader reader = null;
            try {
                reader = new StringReader(aDocument.trim());
                return newDocumentBuilder().parse(new InputSource(reader));
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Closes the caller's stream in every case, so it cannot be reused after a parse.
         */
        private static Document newDocument(InputStream aDocument) throws SAXException, IOException {
            try {
                return newDocumentBuilder().parse(aDocument);
            } finally {
                if (aDocument != null) {
                    try {
                        aDocument.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Checked exception used by both parsers, wrapping the underlying JSON, SAX, I/O or
     * class-loading error, or carrying a message for an unsupported input type.
     */
    public static class NLParseException extends Exception {

        private static final long serialVersionUID = -8638194617531430384L;

        public NLParseException(String aMessage) {
            super(aMessage);
        }

        public NLParseException(Throwable aThrowable) {
            super(aThrowable);
        }

    }

}

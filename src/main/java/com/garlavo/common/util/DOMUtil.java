/*
 * Parses XML from a URL or a stream with one DocumentBuilder created in the static initializer. It
 * also offers lookups of direct child elements by tag name, optionally with a namespace, and of
 * their first child's text. The factory is left at its default, which is not namespace-aware, so
 * namespaceURI is null on parsed elements. Both parse methods share the single builder, and the
 * lookups work on any DOM tree.
 */
package com.garlavo.common.util;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helper methods.
 *
 */
public class DOMUtil
{

    private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    private static DocumentBuilder builder;
    static
    {
        // Coalescing merges CDATA into the adjoining text, so getTextValue returns the whole text
        // as one node.
        factory.setIgnoringComments(true);// 忽略xml文件中的注释
        factory.setIgnoringElementContentWhitespace(true);// 去掉空格
        factory.setCoalescing(true);
        // do not resolve external entities
        try
        {
            // Each feature is set in its own try, so a parser that rejects one feature still gets
            // the other and a builder.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (Exception ex)
        {
        }
        try
        {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception ex)
        {
        }
        try
        {
            // If creation fails, builder stays null, and the failure shows only when a parse
            // method runs.
            builder = factory.newDocumentBuilder();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * 
     * get remote xml data
     * 
     */
    public static Document parse(String url) throws ConnectionException, NotFoundException, ParserException
    {
        Reader stringReader = null;
        try
        {
            // ConnectionException and NotFoundException from the fetch pass through unchanged; any
            // parse error, below, is wrapped in ParserException.
            stringReader = new StringReader(HttpDataService.getRemoteData(url));
            try
            {
                return builder.parse(new InputSource(stringReader));
            }
            catch (Exception ex)
            {
                throw new ParserException(ex);
            }
        }
        finally
        {
            // The reader is closed in every case, and errors while closing are ignored.
            if(stringReader != null)
            {
                try
                {
                    stringReader.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public static Document parse(InputStream is) throws ConnectionException, ParserException
    {
        try
        {
            // IOException becomes ConnectionException and SAXException becomes ParserException.
            return builder.parse(is);
        } catch (IOException ioe) {
            throw new ConnectionException(ioe);
        } catch (SAXException saxe) {
            throw new ParserException(saxe);
        } finally {
            // The stream is closed on success and on failure, so the caller must not reuse it.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Compares getTagName, the full qualified name including any prefix, exactly against
     * childName; a null or empty namespace matches any element.
     */
    public static boolean containsChild(Element parent, String namespace, String childName)
    {
        NodeList allChildren = parent.getChildNodes();
        for(int i = 0; i < allChildren.getLength(); ++i)
        {
            Node currentNode = allChildren.item(i);
            if(currentNode instanceof Element)
            {
                Element currentElement = (Element)currentNode;
                if(currentElement.getTagName().equals(childName))
                {
                    // getNamespaceURI() is null for elements from a parser that is not
                    // namespace-aware, so a non-empty namespace does not match them.
                    if(namespace == null || namespace.length() == 0 || namespace.equals(currentElement.getNamespaceURI()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean containsChild(Element parent, String childName)
    {
        // An empty namespace means the match is on the tag name alone.
        return containsChild(parent, "", childName);
    }

    @Deprecated
    public static Node getChildNode2(Element parent, String childName)
    {

        // getElementsByTagName searches all descendants in document order, so it can return a
        // grandchild before a later direct child.
        NodeList chElem = parent.getElementsByTagName(childName);

        if (chElem == null || chElem.getLength() == 0) // no such element
        {
            return null;
        }

        return chElem.item(0);
    }

    /**
     * Reliable way to get the right element: only direct child elements are checked.
     */
    public static Node getChildNode(Node parent, String childName)
    {
        // Only the first direct element child with the tag is returned, and null when there is
        // none.
        NodeList allChildren = parent.getChildNodes();

        for (int i = 0; i < allChildren.getLength(); ++i)
        {
            Node currentNode = allChildren.item(i);

            if (currentNode instanceof Element)
            {
                Element ele = (Element) currentNode;
                if(ele.getTagName().equals(childName))
                {
                    return ele;
                }
            }
        }

        return null;
    }

    public static String getChildValue(Node parent, String childName)
    {
        Node child = getChildNode(parent, childName);
        // Null when there is no such child or the child is empty.
        return child != null ? getTextValue(child) : null;
    }

    public static String getTextValue(Node n)
    {
        if(!n.hasChildNodes())
        {
            return null;
        }
        // Yields the text of a Text first child, but null when the first child is an element.
        return n.getFirstChild().getNodeValue();
    }

    public static Node getChildNode(Element parent, String namespace, String childName)
    {
        NodeList allChildren = parent.getChildNodes();

        for (int i = 0; i < allChildren.getLength(); ++i)
        {
            Node currentNode = allChildren.item(i);

            if (currentNode instanceof Element)
            {
                Element ele = (Element) currentNode;
                if(ele.getTagName().equals(childName))
                {
                    // Same namespace rule as containsChild: a null or empty namespace accepts any
                    // element with the tag.
                    if(namespace == null || namespace.length() == 0 || namespace.equals(ele.getNamespaceURI()))
                    {
                        return ele;
                    }
                }
            }
        }

        return null;
    }

}

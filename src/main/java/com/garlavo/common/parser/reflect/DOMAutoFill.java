/*
 * Copies an XML element's attributes, and then its child elements' text, into same-named fields of
 * an object as strings. Each name is first turned into a field name by splitting on underscores
 * and hyphens; the field is then looked up, made writable and set, and any failure is ignored so
 * the remaining names are still tried. A child element read after an attribute that maps to the
 * same field overwrites the attribute's value.
 */
package com.garlavo.common.parser.reflect;

import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMAutoFill
{
    /**
     * Fields are found with getDeclaredField on the object's own class only, so inherited fields
     * are never set, and the value is always a String, so a field of another type makes set throw
     * and stays unchanged.
     */
    public static void fill( Object object, Element element )
    {
        Class<?> clazz = object.getClass();

        for( int i = 0; i < element.getAttributes().getLength(); i++ )
        {
            Node node = element.getAttributes().item( i );

            // An attribute with an empty value has no text child and is skipped.
            if( node.getFirstChild() != null )
            {
                String nodeName = node.getNodeName();
                String nodeValue = node.getFirstChild().getNodeValue().trim();

                // A name such as "USER_first-name" becomes "userFirstName": the first part is
                // lowercased and each later part is capitalized, while names with neither
                // character keep their case.
                String newNodeName = "";

                // Start to translate the node name
                // from underscore/hyphen separated names into a field name.
                if( nodeName.indexOf( "_" ) != -1 || nodeName.indexOf( "-" ) != -1 )
                {
                    // For example, "ab_cd" becomes "abCd". Hyphens separate parts in the same
                    // way, so "a-b" becomes "aB". An
                    // empty part, as in "a__b", throws StringIndexOutOfBoundsException.
                    String[] tempNames = nodeName.split( "_" );

                    String[] tempName2s;

                    for( String tempName : tempNames )
                    {
                        if( tempName.indexOf( "-" ) != -1 )
                        {
                            tempName2s = tempName.split( "-" );
                            for( String tempName2 : tempName2s )
                            {
                                newNodeName += newNodeName.isEmpty() ? tempName2.toLowerCase()
                                        : tempName2.substring( 0, 1 ).toUpperCase()
                                        + tempName2.substring( 1 ).toLowerCase();
                            }
                            continue;
                        }

                        newNodeName += newNodeName.isEmpty() ? tempName.toLowerCase()
                                : tempName.substring( 0, 1 ).toUpperCase()
                                + tempName.substring( 1 ).toLowerCase();
                    }
                }
                else
                {
                    newNodeName = nodeName;
                }
                // Ended to translate the node name

                try
                {
                    Field myField = clazz.getDeclaredField( newNodeName );
                    myField.setAccessible( true );

                    if( myField != null )
                    {
                        myField.set( object, nodeValue );
                    }
                }
                catch( Exception e )
                {
                }
            }
        }

        // Child nodes include text and comment nodes, which have no children and are skipped, as
        // is any child whose first node carries no value, such as an element holding only
        // elements.
        for( int i = 0; i < element.getChildNodes().getLength(); i++ )
        {
            Node node = element.getChildNodes().item( i );

            if( node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null )
            {
                String nodeName = node.getNodeName();
                // Only the first child's text is used, trimmed, so <name> Bob </name> gives "Bob".
                String nodeValue = node.getFirstChild().getNodeValue().trim();

                String newNodeName = "";

                // Start to translate the node name
                // from underscore/hyphen separated names into a field name.
                if( nodeName.indexOf( "_" ) != -1 || nodeName.indexOf( "-" ) != -1 )
                {
                    String[] tempNames = nodeName.split( "_" );

                    String[] tempName2s;

                    for( String tempName : tempNames )
                    {
                        if( tempName.indexOf( "-" ) != -1 )
                        {
                            tempName2s = tempName.split( "-" );
                            for( String tempName2 : tempName2s )
                            {
                                newNodeName += newNodeName.isEmpty() ? tempName2.toLowerCase()
                                        : tempName2.substring( 0, 1 ).toUpperCase()
                                        + tempName2.substring( 1 ).toLowerCase();
                            }
                            continue;
                        }

                        newNodeName += newNodeName.isEmpty() ? tempName.toLowerCase()
                                : tempName.substring( 0, 1 ).toUpperCase()
                                + tempName.substring( 1 ).toLowerCase();
                    }
                }
                else
                {
                    newNodeName = nodeName;
                }
                // Ended to translate the node name

                try
                {
                    // NoSuchFieldException for an unmatched name lands in the empty catch, so
                    // unknown elements are silently skipped.
                    Field myField = clazz.getDeclaredField( newNodeName );
                    myField.setAccessible( true );

                    if( myField != null )
                    {
                        myField.set( object, nodeValue );
                    }
                }
                catch( Exception e )
                {
                }
            }
        }
    }
}

/*
 * Reads markup by recursive descent. parseString takes one start tag and its quoted attributes,
 * then makes a child Element for each nested start tag and recurses into it. Each call returns the
 * offset just past its own end tag, so its caller carries on from there. skipName and skipSpace
 * only advance an index, and error turns an index into a line number for the XMLParseException.
 */
package com.valvatia.clientside.xml;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Generic XML element, as the page's script reads the tree markup: its name, its attributes and
 * its child elements. Text between tags is passed over. Malformed input throws XMLParseException
 * with the tag and line number.
 */
public class Element
{
    private String name = null;
    /**
     * Keyed by attribute name; a repeated attribute keeps its last value, since put replaces the
     * earlier one.
     */
    private Hashtable attributes = new Hashtable();
    private Vector children = new Vector();

    public String getName()
    {
        return name;
    }

    public String getAttribute(String attribute)
    {
        return (String) attributes.get(attribute);
    }

    public Vector getChildren()
    {
        // Returns the element's own Vector, not a copy, so a caller that changes it changes this
        // element.
        return children;
    }

    /**
     * Reads the element that starts at offset (after any white space) into this element and
     * returns the offset just past its end tag.
     */
    public int parseString(String string, int offset)
    {
        int start = skipSpace(string, offset);
        int pos = skipName(string, start + 1);

        // Fails when the first non-space character is not '<' or when no name character follows
        // it, as with "tree" or "<!--". The message then names no tag.
        if (!string.startsWith("<", start) || pos == start + 1) //$NON-NLS-1$
        {
            throw error(string, pos, null, "Element.0"); //$NON-NLS-1$
        }

        // A second parseString call on the same object replaces the name but adds to the
        // attributes and children already read.
        name = string.substring(start + 1, pos);

        for (;;)
        {
            pos = skipSpace(string, pos);

            if (string.startsWith("/>", pos)) //$NON-NLS-1$
            {
                return pos + 2;
            }
            if (string.startsWith(">", pos)) //$NON-NLS-1$
            {
                pos++;
                break;
            }

            start = pos;
            pos = skipName(string, pos);
            String key = string.substring(start, pos);
            pos = skipSpace(string, pos);
            int quote = skipSpace(string, pos + 1);
            int end = -1;

            if (key.length() > 0 && string.startsWith("=", pos) && quote < string.length() //$NON-NLS-1$
                && (string.charAt(quote) == '"' || string.charAt(quote) == '\''))
            {
                // The value ends at the next mark of the same kind, so data="pe'ar" keeps its
                // apostrophe. The text is stored as written, with no entity replaced.
                end = string.indexOf(string.charAt(quote), quote + 1);
            }
            if (end < 0)
            {
                throw error(string, pos, name, "Element.1"); //$NON-NLS-1$
            }

            attributes.put(key, string.substring(quote + 1, end));
            pos = end + 1;
        }

        for (;;)
        {
            int tag = string.indexOf('<', pos);

            if (tag < 0)
            {
                // No '<' left means this element is never closed. The error is placed at the end
                // of the string, so it reports the last line.
                throw error(string, string.length(), name, "Element.2"); //$NON-NLS-1$
            }
            if (string.startsWith("</", tag)) //$NON-NLS-1$
            {
                int nameEnd = skipName(string, tag + 2);
                pos = skipSpace(string, nameEnd);

                // The end tag must name this element, with only white space before '>'. A
                // "</tree>" met inside root fails at that tag.
                if (!string.substring(tag + 2, nameEnd).equals(name) || !string.startsWith(">", pos)) //$NON-NLS-1$
                {
                    throw error(string, tag, name, "Element.3"); //$NON-NLS-1$
                }

                return pos + 1;
            }

            Element child = new Element();
            pos = child.parseString(string, tag);
            children.addElement(child);
        }
    }

    private static XMLParseException error(String string, int pos, String tag, String key)
    {
        int line = 1;

        for (int i = 0; i < pos && i < string.length(); i++)
        {
            if (string.charAt(i) == '\n')
            {
                line++;
            }
        }

        return new XMLParseException(tag, line, Messages.getString(key));
    }

    private static int skipName(String string, int pos)
    {
        while (pos < string.length() && (Character.isLetterOrDigit(string.charAt(pos)) || "_:.-".indexOf(string.charAt(pos)) >= 0)) //$NON-NLS-1$
        {
            pos++;
        }

        return pos;
    }

    private static int skipSpace(String string, int pos)
    {
        while (pos < string.length() && Character.isWhitespace(string.charAt(pos)))
        {
            pos++;
        }

        return pos;
    }
}

/*
 * Runs Element.parseString on well-formed markup, checking names, attributes, child order and the
 * returned offset. It also runs four broken inputs, checking the line and message of each
 * XMLParseException.
 */
package com.valvatia.clientside.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ElementTest
{
    @Test
    public void parseStringReadsTheElementTree()
    {
        Element tree = new Element();
        // Offset 2 is the space before <tree>; the markup has spaces around '=', single quotes,
        // loose text and an explicit end tag.
        String xml = "xx <tree>\n <root name=\"r\" font = 'Dialog/bold/12'>text<leaf name=\"a\"/>"
            + "<folder name=\"f\"><leaf name=\"b\" data=\"1\"></leaf></folder></root>\n</tree>";

        // </tree> ends the string, so the offset past it is its length.
        assertEquals(xml.length(), tree.parseString(xml, 2));
        assertEquals("tree", tree.getName());
        Element root = (Element) tree.getChildren().elementAt(0);
        assertEquals("Dialog/bold/12", root.getAttribute("font"));
        assertNull(root.getAttribute("data"));
        // The loose text is no child, so root has two.
        assertEquals(2, root.getChildren().size());
        Element folder = (Element) root.getChildren().elementAt(1);
        assertEquals("b", ((Element) folder.getChildren().elementAt(0)).getAttribute("name"));
    }

    @Test
    public void malformedMarkupThrowsWithTagAndLine()
    {
        // Lines come from the newlines before each error: three before the end of this string, two
        // before the stray </tree>, and one before the bad attribute.
        assertError("<tree>\n<root name=\"r\">\n<leaf/>\n", 4, "XML parse error in <root> at line 4: tag is not closed");
        assertError("<tree>\n<root>\n</tree>", 3, "XML parse error in <root> at line 3: closing tag does not match");
        assertError("<tree>\n<root name=r/>", 2, "XML parse error in <root> at line 2: malformed attribute");
        assertError("tree", 1, "XML parse error at line 1: expected an element");
    }

    private void assertError(String xml, int line, String message)
    {
        try
        {
            new Element().parseString(xml, 0);
            fail("no error for " + xml);
        }
        catch (XMLParseException e)
        {
            assertEquals(line, e.getLineNr());
            assertEquals(message, e.getMessage());
        }
    }
}

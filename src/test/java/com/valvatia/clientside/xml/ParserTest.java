/*
 * Feeds broken markup to Parser and checks that the ParserException or LexerException it throws
 * carries the bundle's message.
 */
package com.valvatia.clientside.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class ParserTest
{
    @Test
    public void markupErrorsComeOutWithTheBundlesMessages() throws Exception
    {
        assertError("<tree>\n<rot>", "Unexpected rot at line 1.");
        assertError("<tree name>", "Line 0: syntax error.");
        assertError("<tree>\n# </tree>", "Unexpected character: #");
    }

    private void assertError(String markup, String message) throws Exception
    {
        try
        {
            new Parser(new BufferedReader(new StringReader(markup)), null, null).parse();
            fail("no error for " + markup);
        }
        catch (ParserException e)
        {
            assertEquals(message, e.getMessage());
        }
        catch (LexerException e)
        {
            assertEquals(message, e.getMessage());
        }
    }
}

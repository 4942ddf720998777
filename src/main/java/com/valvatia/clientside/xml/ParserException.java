/*
 * Checked exception carrying parse error text; the no-argument form takes its text from Messages.
 */
package com.valvatia.clientside.xml;

public class ParserException extends Exception
{
    public ParserException()
    {
        super(Messages.getString("ParserException.0")); //$NON-NLS-1$
    }

    public ParserException(String s)
    {
        super(s);
    }
}

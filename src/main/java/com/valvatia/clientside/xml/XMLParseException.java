package com.valvatia.clientside.xml;

import java.text.MessageFormat;

/**
 * Exception that controls a parser-exception with additional information. I.e.
 * provides support for enriching the error message with XML-specific details of
 * the error.
 */
public class XMLParseException extends RuntimeException
{
    /**
     * Set to -1 when no line number is known.
     */
    private int lineNr;

    /**
     * Helper method that carifies the syntax of detailed messages
     * 
     * @return detailed message
     */
    private static String getDetailedMessage(String tag, Integer lineNr, String detail)
    {
        String formattedMessage = detail;

        if ((tag == null) && (lineNr == null))
        {
            String pattern = Messages.getString("XMLParseException.0"); //$NON-NLS-1$

            formattedMessage = MessageFormat.format(pattern, new Object[] {
                detail
            });
        }
        else if ((tag == null) && (lineNr != null))
        {
            String pattern = Messages.getString("XMLParseException.1"); //$NON-NLS-1$

            formattedMessage = MessageFormat.format(pattern, new Object[] {
                lineNr, detail
            });
        }
        else if ((tag != null) && lineNr == null)
        {
            String pattern = Messages.getString("XMLParseException.2"); //$NON-NLS-1$

            formattedMessage = MessageFormat.format(pattern, new Object[] {
                tag, detail
            });
        }
        else if ((tag != null) && (lineNr != null))
        {
            String pattern = Messages.getString("XMLParseException.3"); //$NON-NLS-1$

            formattedMessage = MessageFormat.format(pattern, new Object[] {
                tag, lineNr, detail
            });
        }

        return formattedMessage;
    }

    /**
     * Create a new parser-exception that only informs about the XML element
     * where the error has happened.
     */
    public XMLParseException(String tag, String message)
    {
        super(XMLParseException.getDetailedMessage(tag, null, message));

        // -1 signals that the line is unknown. getLineNr returns it as is.
        this.lineNr = -1;
    }

    /**
     * Create a new parser-exception.
     */
    public XMLParseException(String tag, int lineNr, String message)
    {
        super(XMLParseException.getDetailedMessage(tag, new Integer(lineNr), message));

        this.lineNr = lineNr;
    }

    /**
     * Return the line-number where the error happened.
     */
    public int getLineNr()
    {
        return lineNr;
    }
}

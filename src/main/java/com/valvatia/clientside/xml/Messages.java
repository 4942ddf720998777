package com.valvatia.clientside.xml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of the xml package, read from messages.properties beside this class.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.valvatia.clientside.xml.messages"; //$NON-NLS-1$

    /**
     * Loaded when the class initializes, so a missing bundle fails the first use of Messages.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key yields "!key!" instead of throwing, so error reporting still produces
            // text.
            return '!' + key + '!';
        }
    }
}

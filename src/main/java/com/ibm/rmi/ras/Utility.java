package com.ibm.rmi.ras;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ORB's message texts, from the ORBMessages bundle.
 */
public class Utility
{
    private static ResourceBundle messages = ResourceBundle.getBundle("com.ibm.rmi.ras.ORBMessages");

    /** The text of the message key; the key itself when the bundle has none. */
    public static String getMessage(String key) {
        try {
            return messages.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}

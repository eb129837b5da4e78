/*
 * Checked exception carrying the unsupported GIOP version as its message text.
 */
package com.ibm.rmi.iiop;

public class GIOPVersionException extends Exception
{
    public GIOPVersionException(String version) { super(version); }
}

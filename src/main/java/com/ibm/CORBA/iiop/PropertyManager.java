/*
 * String property store with get, a set that returns a boolean, and per-key override by another
 * manager.
 */
package com.ibm.CORBA.iiop;

public interface PropertyManager
{
    String getProperty(String key);
    boolean setProperty(String key, String value);
    void override(String key, PropertyManager newManager);
}

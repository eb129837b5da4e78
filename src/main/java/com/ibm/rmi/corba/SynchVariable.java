/*
 * A boolean flag, initially false, that set() raises and reset() clears.
 */
package com.ibm.rmi.corba;

public class SynchVariable
{
    private boolean value = false;
    public void set() { value = true; }
    public void reset() { value = false; }
    public boolean value() { return value; }
}

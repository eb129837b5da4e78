/*
 * Holds a fixed name, value and flags for one NamedValue; the Any is stored by reference, so later
 * changes to it show through value().
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.NamedValue;

public class NamedValueImpl extends NamedValue
{
    private final String name;
    private final Any value;
    private final int flags;

    public NamedValueImpl(ORB orb, String name, Any value, int flags) {
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    public String name() {
        return name;
    }

    public Any value() {
        return value;
    }

    public int flags() {
        return flags;
    }
}

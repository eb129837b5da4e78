package com.ibm.rmi.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NamedValue;

public class NamedValueImpl extends NamedValue
{
    public NamedValueImpl(ORB orb, String name, Any value, int flags) {
        throw new NO_IMPLEMENT("GAP NamedValueImpl.NamedValueImpl");
    }

    public String name() {
        throw new NO_IMPLEMENT("GAP NamedValueImpl.name");
    }

    public Any value() {
        throw new NO_IMPLEMENT("GAP NamedValueImpl.value");
    }

    public int flags() {
        throw new NO_IMPLEMENT("GAP NamedValueImpl.flags");
    }
}

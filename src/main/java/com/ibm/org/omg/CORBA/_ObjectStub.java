package com.ibm.org.omg.CORBA;

import org.omg.CORBA.portable.ObjectImpl;

/** The stub of a reference whose type has no stub class here: a plain CORBA Object. */
public class _ObjectStub extends ObjectImpl
{
    private static final String[] ids = {"IDL:omg.org/CORBA/Object:1.0"};

    public String[] _ids() {
        return ids.clone();
    }
}

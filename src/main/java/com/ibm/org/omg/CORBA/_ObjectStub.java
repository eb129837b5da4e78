package com.ibm.org.omg.CORBA;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ObjectImpl;

public class _ObjectStub extends ObjectImpl
{
    public String[] _ids() {
        throw new NO_IMPLEMENT("GAP _ObjectStub._ids");
    }
}

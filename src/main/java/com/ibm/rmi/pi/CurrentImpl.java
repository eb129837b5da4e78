package com.ibm.rmi.pi;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.InvalidSlot;

public class CurrentImpl extends LocalObject implements Current
{
    public CurrentImpl(com.ibm.rmi.corba.ORB orb) {
        throw new NO_IMPLEMENT("GAP CurrentImpl.CurrentImpl");
    }

    public Any get_slot(int id) throws InvalidSlot {
        throw new NO_IMPLEMENT("GAP CurrentImpl.get_slot");
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        throw new NO_IMPLEMENT("GAP CurrentImpl.set_slot");
    }
}

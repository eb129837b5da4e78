package com.ibm.rmi.corba;

import org.omg.CORBA.Bounds;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.NO_IMPLEMENT;

public class ContextListImpl extends ContextList
{
    public ContextListImpl(ORB orb) {
        throw new NO_IMPLEMENT("GAP ContextListImpl.ContextListImpl");
    }

    public int count() {
        throw new NO_IMPLEMENT("GAP ContextListImpl.count");
    }

    public void add(String ctx) {
        throw new NO_IMPLEMENT("GAP ContextListImpl.add");
    }

    public String item(int index) throws Bounds {
        throw new NO_IMPLEMENT("GAP ContextListImpl.item");
    }

    public void remove(int index) throws Bounds {
        throw new NO_IMPLEMENT("GAP ContextListImpl.remove");
    }
}

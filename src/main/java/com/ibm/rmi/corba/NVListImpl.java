package com.ibm.rmi.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;

public class NVListImpl extends NVList
{
    public NVListImpl(ORB orb, int size) {
        throw new NO_IMPLEMENT("GAP NVListImpl.NVListImpl");
    }

    public int count() {
        throw new NO_IMPLEMENT("GAP NVListImpl.count");
    }

    public NamedValue add(int flags) {
        throw new NO_IMPLEMENT("GAP NVListImpl.add");
    }

    public NamedValue add_item(String itemName, int flags) {
        throw new NO_IMPLEMENT("GAP NVListImpl.add_item");
    }

    public NamedValue add_value(String itemName, Any val, int flags) {
        throw new NO_IMPLEMENT("GAP NVListImpl.add_value");
    }

    public NamedValue item(int index) throws Bounds {
        throw new NO_IMPLEMENT("GAP NVListImpl.item");
    }

    public void remove(int index) throws Bounds {
        throw new NO_IMPLEMENT("GAP NVListImpl.remove");
    }
}

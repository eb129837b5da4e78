package com.ibm.rmi.corba;

import org.omg.CORBA.Bounds;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;

public class ExceptionListImpl extends ExceptionList
{
    public ExceptionListImpl() {
        throw new NO_IMPLEMENT("GAP ExceptionListImpl.ExceptionListImpl");
    }

    public int count() {
        throw new NO_IMPLEMENT("GAP ExceptionListImpl.count");
    }

    public void add(TypeCode tc) {
        throw new NO_IMPLEMENT("GAP ExceptionListImpl.add");
    }

    public TypeCode item(int index) throws Bounds {
        throw new NO_IMPLEMENT("GAP ExceptionListImpl.item");
    }

    public void remove(int index) throws Bounds {
        throw new NO_IMPLEMENT("GAP ExceptionListImpl.remove");
    }
}

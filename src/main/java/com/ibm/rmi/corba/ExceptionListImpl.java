/*
 * Keeps exception TypeCodes in insertion order; item and remove take a zero-based index and throw
 * Bounds outside 0 to count-1.
 */
package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.TypeCode;

public class ExceptionListImpl extends ExceptionList
{
    private final ArrayList items = new ArrayList();

    public int count() {
        return items.size();
    }

    public void add(TypeCode tc) {
        items.add(tc);
    }

    public TypeCode item(int index) throws Bounds {
        if (index < 0 || index >= items.size()) throw new Bounds();
        return (TypeCode) items.get(index);
    }

    public void remove(int index) throws Bounds {
        if (index < 0 || index >= items.size()) throw new Bounds();
        // Later entries shift down by one, so their indexes change.
        items.remove(index);
    }
}

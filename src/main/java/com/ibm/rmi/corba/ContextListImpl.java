/*
 * Keeps context names in insertion order for a dynamic request; item and remove reject any index
 * outside 0..count()-1 with Bounds, and remove shifts later entries down by one.
 */
package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.ContextList;

public class ContextListImpl extends ContextList
{
    private final ArrayList items = new ArrayList();

    public ContextListImpl(ORB orb) {
    }

    public int count() {
        return items.size();
    }

    public void add(String ctx) {
        items.add(ctx);
    }

    public String item(int index) throws Bounds {
        if (index < 0 || index >= items.size()) throw new Bounds();
        return (String) items.get(index);
    }

    public void remove(int index) throws Bounds {
        if (index < 0 || index >= items.size()) throw new Bounds();
        items.remove(index);
    }
}

/*
 * Ordered list of NamedValues for dynamic requests. Each add method creates a NamedValueImpl,
 * appends it and returns it, and add and add_item give it a fresh Any from the ORB.
 */
package com.ibm.rmi.corba;

import java.util.ArrayList;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;

public class NVListImpl extends NVList
{
    private final ORB orb;
    private final ArrayList items;

    public NVListImpl(ORB orb, int size) {
        this.orb = orb;
        // A negative size becomes 0, since ArrayList rejects a negative capacity.
        items = new ArrayList(Math.max(size, 0));
    }

    public int count() {
        return items.size();
    }

    public NamedValue add(int flags) {
        return add_value("", orb.create_any(), flags);
    }

    public NamedValue add_item(String itemName, int flags) {
        return add_value(itemName, orb.create_any(), flags);
    }

    public NamedValue add_value(String itemName, Any val, int flags) {
        NamedValue nv = new NamedValueImpl(orb, itemName, val, flags);
        items.add(nv);
        return nv;
    }

    public NamedValue item(int index) throws Bounds {
        // Indexes run from 0 to count-1; anything else raises Bounds.
        if (index < 0 || index >= items.size()) throw new Bounds();
        return (NamedValue) items.get(index);
    }

    public void remove(int index) throws Bounds {
        if (index < 0 || index >= items.size()) throw new Bounds();
        items.remove(index);
    }
}

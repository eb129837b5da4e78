/*
 * Provides PortableInterceptor Current slots that are kept per thread, sized by the interceptor
 * manager's slot count. The manager copies a thread's slots into client request info and swaps a
 * request's slots in and out on the server side with setSlots.
 */
package com.ibm.rmi.pi;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.InvalidSlot;

public class CurrentImpl extends LocalObject implements Current
{
    private final com.ibm.rmi.corba.ORB orb;
    /**
     * Per-thread Any array indexed by slot id; created on first use.
     */
    private final ThreadLocal slots = new ThreadLocal();

    public CurrentImpl(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public Any get_slot(int id) throws InvalidSlot {
        Any a = slots()[check(id)];
        // An unset slot reads as a new empty Any, not as null.
        return a == null ? orb.create_any() : a;
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        slots()[check(id)] = data;
    }

    private int check(int id) throws InvalidSlot {
        // Valid ids run from 0 to slotCount-1; with three slots, id 3 throws InvalidSlot.
        if (id < 0 || id >= ((InterceptorManager) orb.getInterceptorManager()).slotCount)
            throw new InvalidSlot("slot " + id);
        return id;
    }

    private Any[] slots() {
        Any[] s = (Any[]) slots.get();
        if (s == null)
            slots.set(s = new Any[((InterceptorManager) orb.getInterceptorManager()).slotCount]);
        return s;
    }

    Any[] copySlots() {
        // Copies the array, so later set_slot calls on the thread do not change the copy.
        return slots().clone();
    }

    /** Makes s the thread's slots (null: fresh empty slots); returns the previous ones. */
    Any[] setSlots(Any[] s) {
        Any[] old = (Any[]) slots.get();
        slots.set(s);
        return old;
    }
}

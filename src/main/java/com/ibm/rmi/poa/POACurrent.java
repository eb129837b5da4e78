/*
 * Keeps a stack of dispatch contexts for each thread, held in a ThreadLocal as a linked list
 * through prev. push is called when a dispatch starts and pop when it ends, so a nested dispatch
 * on the same thread brings back the outer context when it finishes. The Current operations read
 * the top context and throw NoContext when the stack is empty.
 */
package com.ibm.rmi.poa;

import org.omg.CORBA.LocalObject;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * The POA, object id and servant of the request the calling thread is
 * dispatching; NoContext outside a dispatch.
 */
public class POACurrent extends LocalObject implements Current
{
    /** A dispatch in progress on a thread; prev is the one it interrupted. */
    static final class Context
    {
        final POAImpl poa;
        final byte[] oid;
        final Servant servant;
        final Context prev;

        Context(POAImpl poa, byte[] oid, Servant servant, Context prev) {
            this.poa = poa;
            this.oid = oid;
            this.servant = servant;
            this.prev = prev;
        }
    }

    /**
     * Holds the top Context of the calling thread, or null when no dispatch is running.
     */
    private static final ThreadLocal contexts = new ThreadLocal();

    static Context push(POAImpl poa, byte[] oid, Servant servant) {
        // The new context links to the one it interrupts.
        Context c = new Context(poa, oid, servant, (Context) contexts.get());
        contexts.set(c);
        return c;
    }

    static void pop(Context c) {
        // Sets the top to c.prev whatever the top is now, so each pop must match the latest push
        // still in place, in reverse order.
        contexts.set(c.prev);
    }

    static Context current() {
        return (Context) contexts.get();
    }

    private static Context context() throws NoContext {
        Context c = current();
        if (c == null)
            throw new NoContext();
        return c;
    }

    public POA get_POA() throws NoContext {
        return context().poa;
    }

    public byte[] get_object_id() throws NoContext {
        // Returns a copy, so callers cannot change the stored id.
        return context().oid.clone();
    }

    public org.omg.CORBA.Object get_reference() throws NoContext {
        Context c = context();
        // Builds a fresh local reference through the POA each time it is called.
        return c.poa.reference(c.oid, c.servant);
    }

    public Servant get_servant() throws NoContext {
        return context().servant;
    }
}

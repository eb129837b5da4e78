/*
 * Gives a class's readObject the ObjectInputStream view it expects, with readFields backed by
 * readClassFields. All fields of the current class are read once into a map from name to value,
 * and the returned GetField answers from that map.
 */
package com.ibm.rmi.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * The ObjectInputStream that a class's readObject method sees: readFields
 * reads the current class's fields from the IIOP stream.
 */
public abstract class InputStreamHook extends ObjectInputStream
{
    public InputStreamHook() throws IOException { super(); }

    /** Reads the fields of the class being read, by name, the primitives boxed. */
    protected abstract HashMap readClassFields() throws IOException, ClassNotFoundException;

    /**
     * Fields are read when this is called. A name missing from the map is defaulted and gets the
     * caller's default, while a present name is cast to the box of the requested type, so asking
     * for an int field as long throws ClassCastException.
     */
    public GetField readFields() throws IOException, ClassNotFoundException {
        final HashMap fields = readClassFields();
        return new GetField() {
            public java.io.ObjectStreamClass getObjectStreamClass() {
                // No descriptor is offered, so callers get null.
                return null;
            }
            public boolean defaulted(String name) {
                // A present name whose value is null is not defaulted: the Object getter returns
                // null for it.
                return !fields.containsKey(name);
            }
            private Object get(String name) {
                return fields.get(name);
            }
            public boolean get(String name, boolean val) {
                return defaulted(name) ? val : ((Boolean) get(name)).booleanValue();
            }
            public byte get(String name, byte val) {
                return defaulted(name) ? val : ((Byte) get(name)).byteValue();
            }
            public char get(String name, char val) {
                return defaulted(name) ? val : ((Character) get(name)).charValue();
            }
            public short get(String name, short val) {
                return defaulted(name) ? val : ((Short) get(name)).shortValue();
            }
            public int get(String name, int val) {
                return defaulted(name) ? val : ((Integer) get(name)).intValue();
            }
            public long get(String name, long val) {
                return defaulted(name) ? val : ((Long) get(name)).longValue();
            }
            public float get(String name, float val) {
                return defaulted(name) ? val : ((Float) get(name)).floatValue();
            }
            public double get(String name, double val) {
                return defaulted(name) ? val : ((Double) get(name)).doubleValue();
            }
            public Object get(String name, Object val) {
                return defaulted(name) ? val : get(name);
            }
        };
    }
}

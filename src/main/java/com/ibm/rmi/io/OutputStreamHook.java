/*
 * Gives a class's own writeObject the usual ObjectOutputStream calls and hands each one to the
 * abstract delegate methods of a subclass that writes the IIOP stream. putFields and writeFields
 * share one field map: putFields starts a new map, PutField.put fills it by name, and writeFields
 * takes it and passes it to putClassFields. So putFields must come before writeFields, and each
 * map is written at most once.
 */
package com.ibm.rmi.io;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The ObjectOutputStream that a class's writeObject method sees:
 * defaultWriteObject, writeObject, putFields and writeFields reach the IIOP
 * stream.
 */
public abstract class OutputStreamHook extends ObjectOutputStream
{
    /**
     * Map of the PutField that is open now, from field name to boxed value; null before putFields
     * and after writeFields.
     */
    private HashMap putFields;

    public OutputStreamHook() throws IOException { super(); }

    /** Sets the stream format version (1 or 2) of custom marshaled data. */
    public abstract void setFormatVersion(byte formatVersion);

    public abstract void writeObjectDelegate(Object obj) throws IOException;

    public abstract void defaultWriteObjectDelegate() throws IOException;

    public abstract boolean enableReplaceObjectDelegate(boolean enable);

    /** Writes the fields of the current class from the values put by name. */
    protected abstract void putClassFields(HashMap fields) throws IOException;

    public void defaultWriteObject() throws IOException {
        defaultWriteObjectDelegate();
    }

    protected boolean enableReplaceObject(boolean enable) {
        return enableReplaceObjectDelegate(enable);
    }

    /**
     * Each call replaces any map that has not been written yet, so values put through an earlier
     * PutField are dropped.
     */
    public PutField putFields() throws IOException {
        final HashMap fields = new HashMap();
        putFields = fields;
        return new PutField() {
            // Primitives are boxed and keyed by name, e.g. put("count", 3) stores Integer 3;
            // putting the same name again overwrites the value.
            public void put(String name, boolean val) { fields.put(name, Boolean.valueOf(val)); }
            public void put(String name, byte val) { fields.put(name, Byte.valueOf(val)); }
            public void put(String name, char val) { fields.put(name, Character.valueOf(val)); }
            public void put(String name, short val) { fields.put(name, Short.valueOf(val)); }
            public void put(String name, int val) { fields.put(name, Integer.valueOf(val)); }
            public void put(String name, long val) { fields.put(name, Long.valueOf(val)); }
            public void put(String name, float val) { fields.put(name, Float.valueOf(val)); }
            public void put(String name, double val) { fields.put(name, Double.valueOf(val)); }
            public void put(String name, Object val) { fields.put(name, val); }
            public void write(ObjectOutput out) throws IOException {
                // Only this stream may write its fields, since the map is tied to this hook's
                // state.
                if (out != OutputStreamHook.this)
                    throw new IllegalArgumentException("wrong stream");
                writeFields();
            }
        };
    }

    public void writeFields() throws IOException {
        if (putFields == null)
            throw new NotActiveException("no current PutField object");
        HashMap fields = putFields;
        // The map is cleared before it is written, so a second writeFields without a new putFields
        // throws NotActiveException, even if putClassFields failed.
        putFields = null;
        putClassFields(fields);
    }
}

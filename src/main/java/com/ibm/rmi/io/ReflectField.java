/*
 * Wraps one reflective Field so serialization code can read and write one field's value of any
 * primitive or reference type on a given object. The constructor turns off access checks once, and
 * each getter and setter then calls the matching Field method, so the two always act on the same
 * field.
 */
package com.ibm.rmi.io;

import java.lang.reflect.Field;

/** Reads and sets one field of an object, final fields included. */
public class ReflectField
{
    private final Field field;

    /**
     * For a non-static final instance field, a successful setAccessible(true) is what lets the set
     * methods write it.
     */
    ReflectField(Field field) {
        try {
            field.setAccessible(true);
        } catch (RuntimeException e) {
            // a module that is not open: access fails later with IllegalAccessException
        }
        this.field = field;
    }

    /**
     * Primitive field values come back boxed, e.g. an int field gives an Integer.
     */
    public Object get(Object obj) throws IllegalAccessException {
        return field.get(obj);
    }

    /**
     * The typed getters follow Field's widening rules: getLong on an int field works, but getInt
     * on a long field throws IllegalArgumentException.
     */
    public boolean getBoolean(Object obj) throws IllegalAccessException {
        return field.getBoolean(obj);
    }

    public byte getByte(Object obj) throws IllegalAccessException {
        return field.getByte(obj);
    }

    public char getChar(Object obj) throws IllegalAccessException {
        return field.getChar(obj);
    }

    public short getShort(Object obj) throws IllegalAccessException {
        return field.getShort(obj);
    }

    public int getInt(Object obj) throws IllegalAccessException {
        return field.getInt(obj);
    }

    public long getLong(Object obj) throws IllegalAccessException {
        return field.getLong(obj);
    }

    public float getFloat(Object obj) throws IllegalAccessException {
        return field.getFloat(obj);
    }

    public double getDouble(Object obj) throws IllegalAccessException {
        return field.getDouble(obj);
    }

    /**
     * For a primitive field the value is unboxed and widened if needed; null or a narrower type
     * throws IllegalArgumentException.
     */
    public void set(Object obj, Object value) throws IllegalAccessException {
        field.set(obj, value);
    }

    public void setBoolean(Object obj, boolean value) throws IllegalAccessException {
        field.setBoolean(obj, value);
    }

    public void setByte(Object obj, byte value) throws IllegalAccessException {
        field.setByte(obj, value);
    }

    public void setChar(Object obj, char value) throws IllegalAccessException {
        field.setChar(obj, value);
    }

    public void setShort(Object obj, short value) throws IllegalAccessException {
        field.setShort(obj, value);
    }

    public void setInt(Object obj, int value) throws IllegalAccessException {
        field.setInt(obj, value);
    }

    public void setLong(Object obj, long value) throws IllegalAccessException {
        field.setLong(obj, value);
    }

    public void setFloat(Object obj, float value) throws IllegalAccessException {
        field.setFloat(obj, value);
    }

    public void setDouble(Object obj, double value) throws IllegalAccessException {
        field.setDouble(obj, value);
    }
}

package com.ibm.rmi.io;

import org.omg.CORBA.NO_IMPLEMENT;

public class ReflectField
{
    public Object get(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.get");
    }

    public boolean getBoolean(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getBoolean");
    }

    public byte getByte(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getByte");
    }

    public char getChar(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getChar");
    }

    public short getShort(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getShort");
    }

    public int getInt(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getInt");
    }

    public long getLong(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getLong");
    }

    public float getFloat(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getFloat");
    }

    public double getDouble(Object obj) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.getDouble");
    }

    public void set(Object obj, Object value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.set");
    }

    public void setBoolean(Object obj, boolean value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setBoolean");
    }

    public void setByte(Object obj, byte value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setByte");
    }

    public void setChar(Object obj, char value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setChar");
    }

    public void setShort(Object obj, short value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setShort");
    }

    public void setInt(Object obj, int value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setInt");
    }

    public void setLong(Object obj, long value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setLong");
    }

    public void setFloat(Object obj, float value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setFloat");
    }

    public void setDouble(Object obj, double value) throws IllegalAccessException {
        throw new NO_IMPLEMENT("GAP ReflectField.setDouble");
    }
}

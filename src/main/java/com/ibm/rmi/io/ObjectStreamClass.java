package com.ibm.rmi.io;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;
import java.lang.reflect.Method;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ValueMember;

public class ObjectStreamClass extends ClassDescription
{
    public Method readObjectMethod;
    public Method writeObjectMethod;
    public static ObjectStreamClass lookup(Class cl) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.lookup");
    }

    public Class forClass() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.forClass");
    }

    public String getName() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.getName");
    }

    public ObjectStreamClass getSuperclass() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.getSuperclass");
    }

    public ObjectStreamField[] getFieldsNoCopy() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.getFieldsNoCopy");
    }

    public ObjectStreamField getField(ValueMember member) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.getField");
    }

    public boolean hasWriteObject() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.hasWriteObject");
    }

    public boolean isSerializable() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isSerializable");
    }

    public boolean isExternalizable() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isExternalizable");
    }

    public Object readResolve(Object obj) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.readResolve");
    }

    public Class getType() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.getType");
    }

    public boolean isValueType(CDRInputStream in) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isValueType");
    }

    public boolean isValueType(CDROutputStream out) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isValueType");
    }

    public boolean isAbstractInterface(CDRInputStream in) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isAbstractInterface");
    }

    public boolean isAbstractInterface(CDROutputStream out) {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isAbstractInterface");
    }

    public boolean isRemoteInterface() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isRemoteInterface");
    }

    public boolean isAny() {
        throw new NO_IMPLEMENT("GAP ObjectStreamClass.isAny");
    }
}

package com.ibm.rmi.io;

import java.lang.reflect.Field;
import org.omg.CORBA.NO_IMPLEMENT;

public class ObjectStreamField
{
    public String getName() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getName");
    }

    public Class getClazz() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getClazz");
    }

    public Class getType() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getType");
    }

    public char getTypeCode() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getTypeCode");
    }

    public boolean isPrimitive() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.isPrimitive");
    }

    public Field getField() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getField");
    }

    public ReflectField getReflectField() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getReflectField");
    }

    public ObjectStreamClass getObjectStreamClass() {
        throw new NO_IMPLEMENT("GAP ObjectStreamField.getObjectStreamClass");
    }
}

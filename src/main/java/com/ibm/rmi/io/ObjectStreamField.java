package com.ibm.rmi.io;

import java.lang.reflect.Field;

/** A serializable field of a class: its name, type and reflective access. */
public class ObjectStreamField
{
    private final String name;
    private final Class type;
    private final Class clazz;
    private final Field field;
    private final ReflectField reflectField;
    private ObjectStreamClass typeDesc;

    ObjectStreamField(String name, Class type, Class clazz, Field field) {
        this.name = name;
        this.type = type;
        this.clazz = clazz;
        this.field = field;
        this.reflectField = field == null ? null : new ReflectField(field);
    }

    public String getName() {
        return name;
    }

    /** The class that declares the field. */
    public Class getClazz() {
        return clazz;
    }

    public Class getType() {
        return type;
    }

    public char getTypeCode() {
        return getSignature().charAt(0);
    }

    /** The field descriptor of the JVM specification, e.g. "I" or "Ljava/lang/String;". */
    public String getSignature() {
        if (type.isPrimitive())
            return java.lang.reflect.Array.newInstance(type, 0).getClass().getName().substring(1);
        String n = type.getName().replace('.', '/');
        return type.isArray() ? n : "L" + n + ";";
    }

    public boolean isPrimitive() {
        return type.isPrimitive();
    }

    public Field getField() {
        return field;
    }

    public ReflectField getReflectField() {
        return reflectField;
    }

    /** The class description of the field's type. */
    public ObjectStreamClass getObjectStreamClass() {
        if (typeDesc == null)
            typeDesc = ObjectStreamClass.lookup(type);
        return typeDesc;
    }
}

/*
 * Builds one descriptor per class, cached by lookup, from reflection done once in the constructor.
 * It holds the IDL kind, then, for serializable non-externalizable classes, the sorted field list
 * and the private writeObject/readObject, and for every serializable class readResolve and
 * writeReplace. getField matches a sender's ValueMember to a local field, and invoke calls the
 * hook methods, turning checked failures into MARSHAL. FVDCodeBaseImpl reads the same data to
 * describe classes to a remote peer.
 */
package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;

import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.IDLEntity;
import org.omg.CORBA.portable.ValueBase;

/**
 * The serialization description of a class for RMI-IIOP: its serializable
 * fields in stream order (primitives first, each group sorted by name), its
 * writeObject/readObject/readResolve/writeReplace methods and the IDL kind
 * its type maps to.
 */
public class ObjectStreamClass extends ClassDescription
{
    /**
     * Values of kind, chosen once in the constructor.
     */
    private static final int VALUE = 0, ANY = 1, REMOTE = 2, ABSTRACT = 3, PRIMITIVE = 4;
    /**
     * Parallel to primitiveKinds: the position of a field type code here is the index of its
     * TCKind, e.g. 'J' at 5 gives tk_longlong and 'C' at 2 gives tk_wchar.
     */
    private static final String primitiveCodes = "ZBCSIJFD";
    private static final TCKind[] primitiveKinds = {TCKind.tk_boolean, TCKind.tk_octet, TCKind.tk_wchar,
        TCKind.tk_short, TCKind.tk_long, TCKind.tk_longlong, TCKind.tk_float, TCKind.tk_double};
    /**
     * Maps each class to its descriptor; filled by lookup and never emptied.
     */
    private static final Hashtable descriptors = new Hashtable();

    /**
     * Set only for serializable, non-externalizable concrete classes, and only when the class
     * itself declares the private method.
     */
    public Method readObjectMethod;
    public Method writeObjectMethod;
    private Method readResolveMethod;
    private Method writeReplaceMethod;

    private final Class cl;
    private final boolean serializable;
    private final boolean externalizable;
    private final int kind;
    /**
     * Stays empty for interfaces, arrays, non-serializable and Externalizable classes.
     */
    private ObjectStreamField[] fields = new ObjectStreamField[0];

    private ObjectStreamClass(Class cl) {
        this.cl = cl;
        serializable = Serializable.class.isAssignableFrom(cl);
        externalizable = Externalizable.class.isAssignableFrom(cl);
        // Order matters: Object, Serializable and Externalizable map to any before the interface
        // tests, and a Remote or CORBA Object interface is remote before the abstract test is
        // tried.
        if (cl.isPrimitive()) {
            kind = PRIMITIVE;
        } else if (cl == Object.class || cl == Serializable.class || cl == Externalizable.class) {
            kind = ANY;
        } else if (cl.isInterface() && (Remote.class.isAssignableFrom(cl) || org.omg.CORBA.Object.class.isAssignableFrom(cl))) {
            kind = REMOTE;
        } else if (cl.isInterface() && (IDLEntity.class.isAssignableFrom(cl) ? !ValueBase.class.isAssignableFrom(cl) : throwsRemote(cl))) {
            kind = ABSTRACT;
        } else {
            kind = VALUE;
        }
        // Interfaces and arrays get no fields or hooks; Externalizable classes still get
        // readResolve and writeReplace.
        if (serializable && !cl.isInterface() && !cl.isArray()) {
            if (!externalizable) {
                fields = computeFields();
                writeObjectMethod = privateMethod("writeObject", ObjectOutputStream.class);
                readObjectMethod = privateMethod("readObject", ObjectInputStream.class);
            }
            readResolveMethod = inheritedMethod("readResolve");
            writeReplaceMethod = inheritedMethod("writeReplace");
        }
    }

    /** The description of a class; never null for a class. */
    public static ObjectStreamClass lookup(Class cl) {
        // Null in, null out, which lets getSuperclass end at Object or an interface.
        if (cl == null)
            return null;
        ObjectStreamClass osc = (ObjectStreamClass) descriptors.get(cl);
        if (osc == null) {
            osc = new ObjectStreamClass(cl);
            descriptors.put(cl, osc);
        }
        return osc;
    }

    /** Whether all methods of the interface throw RemoteException (an RMI/IDL abstract interface). */
    private static boolean throwsRemote(Class cl) {
        // getMethods includes inherited methods. A method passes when one declared exception is
        // RemoteException or a supertype such as IOException or Exception, and an interface with
        // no methods passes. E.g. Runnable's run declares none, so Runnable is not abstract and
        // falls to VALUE.
        Method[] methods = cl.getMethods();
        outer:
        for (int i = 0; i < methods.length; i++) {
            Class[] exceptions = methods[i].getExceptionTypes();
            for (int j = 0; j < exceptions.length; j++) {
                if (exceptions[j].isAssignableFrom(RemoteException.class))
                    continue outer;
            }
            return false;
        }
        return true;
    }

    private ObjectStreamField[] computeFields() {
        ArrayList list = new ArrayList();
        java.io.ObjectStreamField[] persistent = null;
        try {
            // serialPersistentFields counts only when it is private static final; when it is
            // missing or unreadable, the declared fields are used instead, and the failure is
            // logged when tracing is on.
            Field spf = cl.getDeclaredField("serialPersistentFields");
            int m = spf.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isFinal(m) && Modifier.isPrivate(m)) {
                spf.setAccessible(true);
                persistent = (java.io.ObjectStreamField[]) spf.get(null);
            }
        } catch (Exception e) {
            if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "computeFields:120", e.toString());
        }
        if (persistent != null) {
            for (int i = 0; i < persistent.length; i++) {
                Field f = null;
                try {
                    f = cl.getDeclaredField(persistent[i].getName());
                    // The backing field is dropped when its type differs or it is static, leaving
                    // an entry with no Field to read or set.
                    if (f.getType() != persistent[i].getType() || Modifier.isStatic(f.getModifiers()))
                        f = null;
                } catch (NoSuchFieldException e) {
                    // a serializable field with no matching class field
                }
                list.add(new ObjectStreamField(persistent[i].getName(), persistent[i].getType(), cl, f));
            }
        } else {
            Field[] declared = cl.getDeclaredFields();
            for (int i = 0; i < declared.length; i++) {
                int m = declared[i].getModifiers();
                // Default rule: every non-static, non-transient field declared by this class,
                // superclasses excluded.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m))
                    list.add(new ObjectStreamField(declared[i].getName(), declared[i].getType(), cl, declared[i]));
            }
        }
        // Primitives first, each group by name: fields String a, int z, long b come out as b, z,
        // a.
        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                ObjectStreamField fa = (ObjectStreamField) a, fb = (ObjectStreamField) b;
                if (fa.isPrimitive() != fb.isPrimitive())
                    return fa.isPrimitive() ? -1 : 1;
                return fa.getName().compareTo(fb.getName());
            }
        });
        return (ObjectStreamField[]) list.toArray(new ObjectStreamField[list.size()]);
    }

    private Method privateMethod(String name, Class arg) {
        try {
            Method m = cl.getDeclaredMethod(name, new Class[] {arg});
            int mod = m.getModifiers();
            // Only a private, non-static, void method taking exactly the one given parameter type
            // qualifies.
            if (m.getReturnType() == Void.TYPE && Modifier.isPrivate(mod) && !Modifier.isStatic(mod)) {
                m.setAccessible(true);
                return m;
            }
        } catch (NoSuchMethodException e) {
            // the class has no such method
        }
        return null;
    }

    /** A no-argument method returning Object that Java serialization would call on an instance of cl. */
    private Method inheritedMethod(String name) {
        // The first declaration found up the chain decides: if it fails the rules, null is
        // returned without looking further.
        for (Class c = cl; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, new Class[0]);
                int mod = m.getModifiers();
                // Rejected when it does not return Object, is static or abstract, is private in a
                // superclass, or is package-private in a superclass from another loader or
                // package.
                if (m.getReturnType() != Object.class || Modifier.isStatic(mod) || Modifier.isAbstract(mod)
                        || (Modifier.isPrivate(mod) && c != cl)
                        || (!Modifier.isPublic(mod) && !Modifier.isProtected(mod) && !Modifier.isPrivate(mod)
                            && (c.getClassLoader() != cl.getClassLoader() || c.getPackage() != cl.getPackage())))
                    return null;
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** The TypeCode kind of a primitive field's type code ('Z', 'B', ...). */
    static TCKind primitiveKind(char typeCode) {
        // A code outside ZBCSIJFD gives index -1 and an ArrayIndexOutOfBoundsException.
        return primitiveKinds[primitiveCodes.indexOf(typeCode)];
    }

    public Class forClass() {
        return cl;
    }

    public String getName() {
        return cl.getName();
    }

    public ObjectStreamClass getSuperclass() {
        return lookup(cl.getSuperclass());
    }

    /**
     * The internal array itself: callers must not change it.
     */
    public ObjectStreamField[] getFieldsNoCopy() {
        return fields;
    }

    /**
     * The local field that the sender's member describes, or null when there
     * is none or its type cannot hold the member's data.
     */
    public ObjectStreamField getField(ValueMember member) {
        for (int i = 0; i < fields.length; i++) {
            ObjectStreamField f = fields[i];
            if (f.getName().equals(member.name)) {
                // The name is matched first; a name match whose type does not fit returns null
                // without searching further.
                int k = member.type.kind().value();
                if (!f.isPrimitive())
                    return ValueMemberWrapper.isPrimitiveKind(k) ? null : f;
                // A primitive field needs the same kind; a char field ('C', normally tk_wchar)
                // also accepts tk_char, which is how a sender that does not use wchar describes
                // it.
                if (k == primitiveKind(f.getTypeCode()).value() || (k == TCKind._tk_char && f.getTypeCode() == 'C'))
                    return f;
                return null;
            }
        }
        return null;
    }

    public boolean hasWriteObject() {
        return writeObjectMethod != null;
    }

    public boolean isSerializable() {
        return serializable;
    }

    public boolean isExternalizable() {
        return externalizable;
    }

    public Object readResolve(Object obj) {
        // Returns obj unchanged when the class has no readResolve.
        return invoke(readResolveMethod, obj, "readResolve:245");
    }

    /** The object that Java serialization writes in place of obj (writeReplace). */
    Object writeReplace(Object obj) {
        Object result = invoke(writeReplaceMethod, obj, "writeReplace:250");
        // Replacement repeats with the replacement's own descriptor until a call returns the same
        // object, null or an object of this class; e.g. A's writeReplace returns a B, then B's
        // writeReplace is applied to it.
        if (result != obj && result != null && result.getClass() != cl)
            return lookup(result.getClass()).writeReplace(result);
        return result;
    }

    private Object invoke(Method m, Object obj, String where) {
        // With no hook or no object there is nothing to call, so obj is passed through.
        if (m == null || obj == null)
            return obj;
        try {
            return m.invoke(obj, new Object[0]);
        } catch (InvocationTargetException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, where, e);
            // An unchecked exception from the hook is rethrown as is; a checked one is wrapped in
            // MARSHAL with it as the cause.
            if (e.getTargetException() instanceof RuntimeException)
                throw (RuntimeException) e.getTargetException();
            MARSHAL marshal = new MARSHAL(m.getName() + " of " + cl.getName() + ": " + e.getTargetException(),
                                     1229125807, CompletionStatus.COMPLETED_NO);
            marshal.initCause(e.getTargetException());
            throw marshal;
        } catch (IllegalAccessException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, where, e);
            throw new MARSHAL(e.getMessage(), 1229125807, CompletionStatus.COMPLETED_NO);
        }
    }

    public Class getType() {
        return cl;
    }

    /**
     * The stream argument is unused; both overloads answer from kind alone.
     */
    public boolean isValueType(CDRInputStream in) {
        return kind == VALUE;
    }

    public boolean isValueType(CDROutputStream out) {
        return kind == VALUE;
    }

    public boolean isAbstractInterface(CDRInputStream in) {
        return kind == ABSTRACT;
    }

    public boolean isAbstractInterface(CDROutputStream out) {
        return kind == ABSTRACT;
    }

    public boolean isRemoteInterface() {
        return kind == REMOTE;
    }

    public boolean isAny() {
        return kind == ANY;
    }
}

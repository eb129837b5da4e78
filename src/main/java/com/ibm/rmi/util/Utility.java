package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ValueFactory;

public class Utility
{
    public static void dprint(Object obj, String msg) {
        System.out.println((obj instanceof String ? obj : obj.getClass().getName()) + "(" + Thread.currentThread() + "): " + msg);
    }

    /** The stub made for each tie (loadStub), dropped when the tie is disconnected. */
    static final java.util.Map tieStubs = java.util.Collections.synchronizedMap(new java.util.WeakHashMap());

    public static void purgeStubForTie(Object obj) {
        tieStubs.remove(obj);
    }

    /**
     * The value factory for an IDL value: the one registered with the ORB,
     * else an instance of the class <value class>DefaultFactory.
     */
    public static ValueFactory getFactory(Class clazz, String codebase, ORB orb, String repositoryID) {
        if (orb instanceof org.omg.CORBA_2_3.ORB) {
            try {
                ValueFactory factory = ((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(repositoryID);
                if (factory != null)
                    return factory;
            } catch (SystemException e) {
                // no factory registered nor found by name
            }
        }
        return (ValueFactory) newInstance(clazz, codebase, repositoryID, "DefaultFactory", ValueFactory.class);
    }

    /** Creates an instance of the class named by the value class (or repository id) and the suffix. */
    private static Object newInstance(Class clazz, String codebase, String repositoryID, String suffix, Class type) {
        String name = (clazz != null ? clazz.getName() : RepositoryId.cache.getId(repositoryID).getClassName()) + suffix;
        try {
            ClassLoader loader = clazz == null ? null : clazz.getClassLoader();
            Class cl = loadClassForClass(name, codebase, loader, clazz, loader);
            if (type.isAssignableFrom(cl))
                return cl.newInstance();
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "newInstance:60", e);
        }
        throw new org.omg.CORBA.MARSHAL("No " + suffix + " " + name + " for " + repositoryID,
                1229125811, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /** The helper of a boxed IDL value: an instance of <value class>Helper. */
    public static BoxedValueHelper getHelper(Class clazz, String codebase, String repositoryID) {
        return (BoxedValueHelper) newInstance(clazz, codebase, repositoryID, "Helper", BoxedValueHelper.class);
    }

    /**
     * Loads a class by name through the given loader, the loader of the
     * related type, the thread's context loader, this class's loader, then
     * the codebase.
     */
    public static Class loadClassForClass(String className, String codebase, ClassLoader loader, Class relatedType, ClassLoader relatedLoader) throws ClassNotFoundException {
        ClassLoader[] loaders = {loader, relatedLoader, Thread.currentThread().getContextClassLoader(),
                                 Utility.class.getClassLoader()};
        for (int i = 0; i < loaders.length; i++) {
            try {
                if (loaders[i] != null || i == loaders.length - 1)
                    return Class.forName(className, false, loaders[i]);
            } catch (ClassNotFoundException e) {
                // try the next loader
            }
        }
        if (codebase != null) {
            try {
                return java.rmi.server.RMIClassLoader.loadClass(codebase, className, loader);
            } catch (java.net.MalformedURLException e) {
                ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "loadClassForClass:110", e);
            }
        }
        throw new ClassNotFoundException(className);
    }

    /**
     * The stub class of a repository id (pkg._Name_Stub for an RMI id, pkg._NameStub for an IDL id),
     * else the stub class of expectedType; a stub that is no expectedType is not taken.
     */
    public static Class loadStubClass(String repositoryID, String codebase, Class expectedType, ClassLoader loader) throws ClassNotFoundException {
        ClassLoader related = expectedType == null ? null : expectedType.getClassLoader();
        RepositoryId id = RepositoryId.cache.getId(repositoryID);
        try {
            Class c = loadClassForClass(stubName(id.getClassName(), !id.isIDLType()), codebase, loader, expectedType, related);
            if (expectedType == null || expectedType.isAssignableFrom(c))
                return c;
        } catch (ClassNotFoundException e) {
            if (expectedType == null)
                throw e;
        }
        if (expectedType == null)
            throw new ClassNotFoundException(id.getClassName());
        return loadClassForClass(stubName(expectedType.getName(), java.rmi.Remote.class.isAssignableFrom(expectedType)),
                                 codebase, loader, expectedType, related);
    }

    private static String stubName(String className, boolean rmi) {
        int i = className.lastIndexOf('.') + 1;
        return className.substring(0, i) + "_" + className.substring(i) + (rmi ? "_Stub" : "Stub");
    }

    /**
     * A stub for a local servant, sharing the servant's delegate: of stubClass, else of the stub class
     * of the servant's most derived repository id (or of any of its ids); null if there is none.
     */
    public static org.omg.CORBA.Object loadStub(org.omg.CORBA.Object servant, Class stubClass, Class expectedType, String codebase, boolean onlyMostDerived) {
        if (!(servant instanceof org.omg.CORBA.portable.ObjectImpl))
            return null;
        org.omg.CORBA.portable.ObjectImpl impl = (org.omg.CORBA.portable.ObjectImpl) servant;
        org.omg.CORBA.portable.ObjectImpl stub = servant instanceof javax.rmi.CORBA.Tie
            ? (org.omg.CORBA.portable.ObjectImpl) tieStubs.get(servant) : null;
        if (stub != null && (stubClass != null ? stub.getClass() == stubClass : expectedType == null || expectedType.isInstance(stub)))
            return stub;
        String[] ids = impl._ids();
        for (int i = 0; stubClass == null && i < (onlyMostDerived ? 1 : ids.length); i++) {
            try {
                stubClass = loadStubClass(ids[i], codebase, expectedType, servant.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, "com.ibm.rmi.util.Utility", "loadStub:138", e.toString());
            }
        }
        if (stubClass == null)
            return null;
        try {
            stub = (org.omg.CORBA.portable.ObjectImpl) stubClass.newInstance();
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "loadStub:146", e);
            return null;
        }
        stub._set_delegate(impl._get_delegate());
        if (servant instanceof javax.rmi.CORBA.Tie)
            tieStubs.put(servant, stub);
        return stub;
    }

    /** Reads the state of a javax.rmi.CORBA.ClassDesc value (codebase, repository id) and loads its class. */
    public static Class readClassValue(InputStream in) {
        org.omg.CORBA_2_3.portable.InputStream in2 = (org.omg.CORBA_2_3.portable.InputStream) in;
        String codebase = (String) in2.read_value(String.class);
        String repositoryID = (String) in2.read_value(String.class);
        try {
            ClassLoader loader = in instanceof com.ibm.rmi.iiop.CDRInputStream
                    ? ((com.ibm.rmi.iiop.CDRInputStream) in).getClassLoader() : null;
            return RepositoryId.cache.getId(repositoryID).getClassFromType(codebase, loader);
        } catch (ClassNotFoundException e) {
            ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "readClassValue:140", e);
            throw new org.omg.CORBA.MARSHAL(e.getMessage(), 1229125813, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /** Writes the state of a javax.rmi.CORBA.ClassDesc value: codebase, then repository id, as String values. */
    public static void writeClassValue(OutputStream out, Class value) {
        org.omg.CORBA_2_3.portable.OutputStream out2 = (org.omg.CORBA_2_3.portable.OutputStream) out;
        out2.write_value(javax.rmi.CORBA.Util.getCodebase(value), String.class);
        out2.write_value(RepositoryId.createForAnyType(value), String.class);
    }

    public static Object readObjectAndNarrow(InputStream in, Class narrowTo) {
        Object obj = in.read_Object();
        return obj == null || narrowTo == null ? obj : javax.rmi.PortableRemoteObject.narrow(obj, narrowTo);
    }

    public static Object readAbstractAndNarrow(org.omg.CORBA_2_3.portable.InputStream in, Class narrowTo) {
        Object obj = in.read_abstract_interface();
        return obj instanceof org.omg.CORBA.Object && narrowTo != null
                ? javax.rmi.PortableRemoteObject.narrow(obj, narrowTo) : obj;
    }

    /**
     * For an exported java.rmi.Remote implementation, connects its Tie to
     * the ORB and returns its stub (convertToStub) or the Tie's object; a
     * stub not yet connected is connected. Other objects come back as they are.
     */
    public static Object autoConnect(Object obj, ORB orb, boolean convertToStub) {
        if (obj instanceof javax.rmi.CORBA.Stub) {
            try {
                ((javax.rmi.CORBA.Stub) obj)._get_delegate();
            } catch (org.omg.CORBA.BAD_OPERATION e) {
                try {
                    ((javax.rmi.CORBA.Stub) obj).connect(orb);
                } catch (java.rmi.RemoteException re) {
                    ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "autoConnect:175", re);
                    throw new org.omg.CORBA.INV_OBJREF(re.getMessage(), 1229125814, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                }
            }
        } else if (obj instanceof java.rmi.Remote && !(obj instanceof org.omg.CORBA.Object)) {
            javax.rmi.CORBA.Tie tie = javax.rmi.CORBA.Util.getTie((java.rmi.Remote) obj);
            if (tie == null)
                throw new org.omg.CORBA.INV_OBJREF("Object not exported: " + obj.getClass().getName(),
                        1229125814, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
            try {
                tie.orb();
            } catch (org.omg.CORBA.SystemException e) {
                tie.orb(orb);
            }
            if (convertToStub) {
                try {
                    return javax.rmi.PortableRemoteObject.toStub((java.rmi.Remote) obj);
                } catch (java.rmi.NoSuchObjectException e) {
                    ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "autoConnect:193", e);
                    throw new org.omg.CORBA.INV_OBJREF(e.getMessage(), 1229125814, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
                }
            }
            return tie.thisObject();
        }
        return obj;
    }

    /** Throws the BAD_PARAM (OMG minor 6) for an object that is not Serializable. */
    public static void throwNotSerializableForCorba(String className) {
        org.omg.CORBA.BAD_PARAM e = new org.omg.CORBA.BAD_PARAM("Class " + className + " is not Serializable",
                1330446342, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.Utility", "throwNotSerializableForCorba:205", e);
        throw e;
    }

    /**
     * Reads a system exception as GIOP sends it: repository id, minor code,
     * completion status. An id of no standard exception gives UNKNOWN.
     */
    public static SystemException readSystemException(InputStream in) {
        String id = in.read_string();
        int minor = in.read_ulong();
        org.omg.CORBA.CompletionStatus status = org.omg.CORBA.CompletionStatus.from_int(in.read_ulong());
        if (id.startsWith("IDL:omg.org/CORBA/") && id.endsWith(":1.0")) {
            try {
                Class c = Class.forName("org.omg.CORBA." + id.substring(18, id.length() - 4));
                if (SystemException.class.isAssignableFrom(c))
                    return (SystemException) c.getConstructor(new Class[] {String.class, int.class,
                        org.omg.CORBA.CompletionStatus.class}).newInstance(new Object[] {"", new Integer(minor), status});
            } catch (Exception e) {
                // not a standard exception
            }
        }
        return new org.omg.CORBA.UNKNOWN(id, minor, status);
    }

    public static void writeSystemException(SystemException ex, OutputStream out) {
        Class c = ex instanceof org.omg.CORBA.portable.UnknownException ? org.omg.CORBA.UNKNOWN.class : ex.getClass();
        while (!c.getName().startsWith("org.omg.CORBA."))
            c = c.getSuperclass();
        out.write_string("IDL:omg.org/CORBA/" + c.getName().substring(14) + ":1.0");
        out.write_ulong(ex.minor);
        out.write_ulong(ex.completed.value());
    }
}

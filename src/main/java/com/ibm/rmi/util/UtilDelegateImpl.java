package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnexpectedException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.UtilDelegate;
import javax.rmi.CORBA.ValueHandler;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.UnknownException;

/**
 * The javax.rmi.CORBA.Util delegate of the ORB (javax.rmi.CORBA.UtilClass).
 */
public class UtilDelegateImpl implements UtilDelegate
{
    /** The RemoteException of each system exception the Java-to-IDL mapping names; others map to RemoteException. */
    private static final String[] MAPPED = {"COMM_FAILURE", "java.rmi.MarshalException", "MARSHAL", "java.rmi.MarshalException",
        "BAD_PARAM", "java.rmi.MarshalException", "INV_OBJREF", "java.rmi.NoSuchObjectException",
        "OBJECT_NOT_EXIST", "java.rmi.NoSuchObjectException", "NO_PERMISSION", "java.rmi.AccessException",
        "TRANSACTION_REQUIRED", "javax.transaction.TransactionRequiredException",
        "TRANSACTION_ROLLEDBACK", "javax.transaction.TransactionRolledbackException",
        "INVALID_TRANSACTION", "javax.transaction.InvalidTransactionException",
        "INVALID_ACTIVITY", "javax.activity.InvalidActivityException",
        "ACTIVITY_COMPLETED", "javax.activity.ActivityCompletedException",
        "ACTIVITY_REQUIRED", "javax.activity.ActivityRequiredException"};

    /** Exported implementations and their Ties. */
    private static final Map exported = Collections.synchronizedMap(new IdentityHashMap());

    /**
     * Maps a system exception to the RemoteException of the Java-to-IDL
     * mapping, with message "CORBA name minor completion" and the exception
     * as detail; an UnknownException gives back what the server threw.
     */
    public RemoteException mapSystemException(SystemException ex) {
        if (ex instanceof UnknownException) {
            Throwable orig = ((UnknownException) ex).originalEx;
            if (orig instanceof Error || orig instanceof RuntimeException || orig instanceof RemoteException)
                return wrapException(orig);
        }
        Class c = ex.getClass();
        while (!c.getPackageName().equals("org.omg.CORBA"))
            c = c.getSuperclass();
        String name = c.getSimpleName();
        String message = "CORBA " + name + " 0x" + Integer.toHexString(ex.minor) + " "
                + (new String[] {"Yes", "No", "Maybe"})[ex.completed.value()];
        for (int i = 0; i < MAPPED.length; i += 2) {
            if (MAPPED[i].equals(name)) {
                try {
                    RemoteException re = (RemoteException) Class.forName(MAPPED[i + 1])
                            .getConstructor(new Class[] {String.class}).newInstance(new Object[] {message});
                    re.detail = ex;
                    return re;
                } catch (Exception e) {
                    if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "mapSystemException:67", e.toString());
                }
            }
        }
        return new RemoteException(message, ex);
    }

    /** Writes obj as an any: its TypeCode, then the value or object reference. */
    public void writeAny(OutputStream out, Object obj) {
        obj = Utility.autoConnect(obj, out.orb(), true);
        if (out instanceof com.ibm.rmi.iiop.CDROutputStream) {
            com.ibm.rmi.iiop.CDROutputStream cdr = (com.ibm.rmi.iiop.CDROutputStream) out;
            if (cdr.fast_writeAnyOpt(obj) == com.ibm.rmi.iiop.CDROutputStream.PENDING_WRITE) {
                boolean prevMustChunk = cdr.getPrevMustChunk();
                com.ibm.rmi.io.ValueHandlerImpl vh = com.ibm.rmi.io.ValueHandlerPool.getValueHandler();
                try {
                    vh.writeValue(out, (java.io.Serializable) cdr.getCurrentObject());
                } finally {
                    com.ibm.rmi.io.ValueHandlerPool.returnValueHandler(vh);
                }
                cdr.post_fast_write_value(prevMustChunk);
            }
            return;
        }
        ORB orb = out.orb();
        org.omg.CORBA.Any any = orb.create_any();
        if (obj instanceof org.omg.CORBA.Object) {
            any.insert_Object((org.omg.CORBA.Object) obj);
        } else if (obj == null || obj instanceof java.io.Serializable) {
            String id = RepositoryId.createForAnyType(obj == null ? Object.class : obj.getClass());
            any.insert_Value((java.io.Serializable) obj, orb.create_value_tc(id, "", org.omg.CORBA.VM_NONE.value,
                    orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_null), new org.omg.CORBA.ValueMember[0]));
        } else {
            Utility.throwNotSerializableForCorba(obj.getClass().getName());
        }
        out.write_any(any);
    }

    /** Reads an any written by writeAny and returns the value or object reference it holds. */
    public Object readAny(InputStream in) {
        if (in instanceof com.ibm.rmi.iiop.CDRInputStream)
            return ((com.ibm.rmi.iiop.CDRInputStream) in).readAnyOpt();
        org.omg.CORBA.Any any = in.read_any();
        switch (any.type().kind().value()) {
        case org.omg.CORBA.TCKind._tk_objref:
            return any.extract_Object();
        case org.omg.CORBA.TCKind._tk_null:
            return null;
        default:
            return any.extract_Value();
        }
    }

    /** Writes obj as an object reference; an exported implementation is written as its stub. */
    public void writeRemoteObject(OutputStream out, Object obj) {
        obj = Utility.autoConnect(obj, out.orb(), true);
        if (obj != null && !(obj instanceof org.omg.CORBA.Object))
            throw new org.omg.CORBA.MARSHAL("Not a remote object: " + obj.getClass().getName(),
                    1229125818, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        out.write_Object((org.omg.CORBA.Object) obj);
    }

    /** Writes obj as an abstract interface: an object reference, or else a value. */
    public void writeAbstractObject(OutputStream out, Object obj) {
        ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(
                Utility.autoConnect(obj, out.orb(), true));
    }

    public void registerTarget(Tie tie, Remote target) {
        tie.setTarget(target);
        exported.put(target, tie);
    }

    /** Forgets the target's Tie and deactivates it (disconnects it from its ORB). */
    public void unexportObject(Remote target) throws NoSuchObjectException {
        Tie tie = (Tie) exported.remove(target);
        if (tie == null) {
            NoSuchObjectException e = new NoSuchObjectException("Object not exported: " + target.getClass().getName());
            ORBRas.orbTrcLogger.exception(4104L, this, "unexportObject:145", e);
            throw e;
        }
        try {
            tie.deactivate();
        } catch (SystemException e) {
            // never connected to an ORB
            if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "unexportObject:152", e.toString());
        }
    }

    public Tie getTie(Remote target) {
        return (Tie) exported.get(target);
    }

    public ValueHandler createValueHandler() {
        return new com.ibm.rmi.io.ValueHandlerImpl();
    }

    /** The codebase annotation of the class (java.rmi.server.codebase), or null. */
    public String getCodebase(Class clz) {
        return clz == null ? null : java.rmi.server.RMIClassLoader.getClassAnnotation(clz);
    }

    /** Loads the class through the thread's context class loader, then the given loader, then this class's loader. */
    public Class loadClass(String className, String remoteCodebase, ClassLoader loader) throws ClassNotFoundException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(className, false, context);
            } catch (ClassNotFoundException e) {
                // try the next loader
            }
        }
        if (loader != null) {
            try {
                return Class.forName(className, false, loader);
            } catch (ClassNotFoundException e) {
                // try the next loader
            }
        }
        return Class.forName(className);
    }

    /** True when the stub's delegate reaches a servant in this process. */
    public boolean isLocal(Stub stub) throws RemoteException {
        try {
            return stub._get_delegate().is_local(stub);
        } catch (SystemException e) {
            throw mapSystemException(e);
        }
    }

    /** The RemoteException a local stub throws for what the implementation threw; a RuntimeException is thrown. */
    public RemoteException wrapException(Throwable obj) {
        if (obj instanceof SystemException)
            return mapSystemException((SystemException) obj);
        if (obj instanceof Error)
            return new ServerError("Error occurred in server thread", (Error) obj);
        if (obj instanceof RemoteException)
            return new ServerException("RemoteException occurred in server thread", (Exception) obj);
        if (obj instanceof RuntimeException)
            throw (RuntimeException) obj;
        return new UnexpectedException(obj.toString(), obj instanceof Exception ? (Exception) obj : null);
    }

    public Object copyObject(Object obj, ORB orb) throws RemoteException {
        return copyObjects(new Object[] {obj}, orb)[0];
    }

    /**
     * Copies the objects by value through one stream of the ORB (so sharing
     * between them is kept); remote and CORBA objects are connected instead.
     */
    public Object[] copyObjects(Object[] obj, ORB orb) throws RemoteException {
        Object[] values = new Object[obj.length];
        for (int i = 0; i < obj.length; i++)
            values[i] = obj[i] instanceof Remote || obj[i] instanceof org.omg.CORBA.Object ? null : obj[i];
        try {
            org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) orb.create_output_stream();
            out.write_value(values);
            Object[] copy = (Object[]) ((org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream()).read_value();
            for (int i = 0; i < obj.length; i++)
                if (values[i] == null)
                    copy[i] = Utility.autoConnect(obj[i], orb, true);
            return copy;
        } catch (SystemException e) {
            throw mapSystemException(e);
        }
    }
}

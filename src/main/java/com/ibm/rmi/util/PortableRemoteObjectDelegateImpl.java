/*
 * Implements PortableRemoteObject on top of Util's Tie registry. exportObject finds and registers
 * a Tie for an object. toStub and narrow build new stub instances that share an existing delegate.
 * connect binds a stub or a Tie to the ORB of another object. Failures are logged to the trace
 * logger before being thrown; exception returns its argument so callers can write throw
 * exception(...).
 */
package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import javax.rmi.CORBA.PortableRemoteObjectDelegate;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The javax.rmi.PortableRemoteObject delegate of the ORB
 * (javax.rmi.CORBA.PortableRemoteObjectClass): RMI-IIOP objects served
 * through their Ties, and stubs for them.
 */
public class PortableRemoteObjectDelegateImpl implements PortableRemoteObjectDelegate
{
    /** Registers a new instance of the Tie of the object's class (or of a superclass), named _<class>_Tie. */
    public void exportObject(Remote obj) throws RemoteException {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "exportObject:26", obj.getClass().getName());
        // An object that already has a Tie is refused.
        if (Util.getTie(obj) != null)
            throw exception(new ExportException("Object already exported: " + obj.getClass().getName()), "exportObject:28");
        // Walks up from the object's own class, using each class's codebase and loader. E.g. for
        // a.b.Impl it tries a.b._Impl_Tie first. A ClassNotFoundException moves on to the
        // superclass; any other failure (instantiation, cast to Tie, registration) ends the search
        // with ExportException.
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            // lastIndexOf gives -1 for a class in the default package, so dot is 0 and the name
            // becomes _Impl_Tie.
            int dot = name.lastIndexOf('.') + 1;
            name = name.substring(0, dot) + "_" + name.substring(dot) + "_Tie";
            try {
                Class tieClass = Util.loadClass(name, Util.getCodebase(c), c.getClassLoader());
                Util.registerTarget((Tie) tieClass.getDeclaredConstructor().newInstance(), obj);
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "exportObject:36", name);
                return;
            } catch (ClassNotFoundException e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "exportObject:39", e.toString());
            } catch (Exception e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "exportObject:41", e);
                throw new ExportException("Cannot create Tie " + name, e);
            }
        }
        throw exception(new ExportException("No Tie for " + obj.getClass().getName()), "exportObject:45");
    }

    private RemoteException exception(RemoteException e, String where) {
        ORBRas.orbTrcLogger.exception(4104L, this, where, e);
        return e;
    }

    /** A new stub of the object's most derived remote interface, connected when its Tie is. */
    public Remote toStub(Remote obj) throws NoSuchObjectException {
        if (obj instanceof Stub)
            return obj;
        Tie tie = Util.getTie(obj);
        if (tie == null)
            throw (NoSuchObjectException) exception(new NoSuchObjectException("Object not exported: " + obj.getClass().getName()), "toStub:59");
        ObjectImpl self = (ObjectImpl) tie.thisObject();
        Class c = obj.getClass();
        Stub stub;
        try {
            // The stub class comes from the Tie object's first repository id, with no expected
            // type.
            stub = (Stub) Utility.loadStubClass(self._ids()[0], Util.getCodebase(c), null, c.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw (NoSuchObjectException) exception(new NoSuchObjectException("No stub for " + self._ids()[0] + ": " + e), "toStub:67");
        }
        try {
            // ObjectImpl._get_delegate throws BAD_OPERATION while no delegate is set. The
            // unconnected stub is then kept with its Tie in StubDelegateImpl.unconnected.
            stub._set_delegate(self._get_delegate());
        } catch (BAD_OPERATION e) {
            StubDelegateImpl.unconnected.put(stub, tie);
        }
        return (Remote) stub;
    }

    public void unexportObject(Remote obj) throws NoSuchObjectException {
        Util.unexportObject(obj);
    }

    /**
     * The object itself when it is of the asked type; else, when the object
     * it refers to is_a that type, a new stub of the type on the same delegate.
     */
    public Object narrow(Object obj, Class narrowTo) throws ClassCastException {
        // null narrows to null without checks.
        if (obj == null || narrowTo.isInstance(obj))
            return obj;
        try {
            // A non-ObjectImpl, a failed load or a false _is_a all end in the ClassCastException
            // below.
            ObjectImpl ref = (ObjectImpl) obj;
            String id = RepositoryId.createForAnyType(narrowTo);
            if (ref._is_a(id)) {
                // The codebase is read from the reference when it is a CORBA_2_3 ObjectImpl, else
                // null.
                ObjectImpl stub = (ObjectImpl) Utility.loadStubClass(id, ref instanceof org.omg.CORBA_2_3.portable.ObjectImpl
                        ? ((org.omg.CORBA_2_3.portable.ObjectImpl) ref)._get_codebase() : null, narrowTo,
                        narrowTo.getClassLoader()).getDeclaredConstructor().newInstance();
                stub._set_delegate(ref._get_delegate());
                return stub;
            }
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "narrow:99", e);
        }
        throw new ClassCastException(obj.getClass().getName() + " cannot be narrowed to " + narrowTo.getName());
    }

    /** Connects target (a stub or an exported object) to the ORB of source. */
    public void connect(Remote target, Remote source) throws RemoteException {
        ORB orb;
        try {
            // Any RuntimeException becomes "Source not connected", e.g. getTie returning null for
            // an unexported source, or _orb on a stub with no delegate.
            orb = source instanceof ObjectImpl ? ((ObjectImpl) source)._orb() : Util.getTie(source).orb();
        } catch (RuntimeException e) {
            throw exception(new RemoteException("Source not connected", e), "connect:110");
        }
        if (target instanceof Stub) {
            ((Stub) target).connect(orb);
        } else {
            Tie tie = Util.getTie(target);
            if (tie == null)
                throw exception(new NoSuchObjectException("Object not exported: " + target.getClass().getName()), "connect:117");
            connect(tie, orb);
        }
    }

    /** Connects the Tie to the ORB; RemoteException when it is connected to another ORB. */
    static void connect(Tie tie, ORB orb) throws RemoteException {
        ORB current;
        try {
            // A SystemException from tie.orb() is taken as not yet connected, and the Tie is
            // connected to orb.
            current = tie.orb();
        } catch (SystemException e) {
            tie.orb(orb);
            return;
        }
        // Connecting again to the same ORB does nothing.
        if (current != orb) {
            RemoteException e = new RemoteException("Object already connected to another ORB");
            // The method is static, so a class-name string stands for the object; ORBLogger.log
            // prints a String obj as it is.
            ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.PortableRemoteObjectDelegateImpl", "connect:133", e);
            throw e;
        }
    }
}

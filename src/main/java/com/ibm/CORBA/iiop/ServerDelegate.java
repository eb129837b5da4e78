/*
 * createObjref builds an object key from this subcontract's id and a given or fresh user key, then
 * makes an IOR and a ClientDelegate for the servant and records the servant in a table keyed by
 * ObjectKey. dispatch later looks the servant up by the request's key. It answers _is_a,
 * _non_existent and _interface itself and passes any other operation to the servant. doPreinvoke
 * and doPostinvoke bracket each call; they are empty here, and a subclass may override them.
 */
package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.IIOPOutputStream;
import com.ibm.rmi.iiop.ServerRequestImpl;
import java.util.Hashtable;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * The default server subcontract (id 0): the objects of orb.connect, each
 * under an object key of its own, called through their InvokeHandler or,
 * for a dynamic skeleton servant, its invoke(ServerRequest).
 */
public class ServerDelegate implements ServerSubcontract
{
    /**
     * Starts from the clock when the class loads; each newKey call takes the next value.
     */
    private static long nextKey = System.currentTimeMillis();

    protected final ORB orb;
    /**
     * Maps ObjectKey to servant; Hashtable synchronizes each of its calls.
     */
    private final Hashtable servants = new Hashtable();

    public ServerDelegate(ORB orb) {
        this.orb = orb;
    }

    /**
     * createObjref writes this id into each object key it builds; a subclass may return another
     * id.
     */
    protected int getSubcontractId() {
        return 0;
    }

    public void createObjref(UserKey key, org.omg.CORBA.Object servant, Profile profile) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "createObjref:38", servant.getClass().getName());
        // Hashtable.contains tests values, not keys, so a servant already in the table (by equals)
        // is not connected again and keeps its first reference.
        if (servants.contains(servant))
            return;
        byte[] userKey;
        if (key != null) {
            userKey = key.getBytes();
        } else {
            // With no key given, a fresh 8-byte key comes from newKey.
            userKey = newKey();
        }
        ObjectKey objectKey = new ObjectKey(getSubcontractId(), userKey);
        ObjectImpl impl = (ObjectImpl) servant;
        // The first id is used as the type id; with no profile, the ORB's server host and port 0
        // are used.
        com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR(orb, impl._ids()[0],
            profile == null ? orb.getORBServerHost() : profile.getHost(), profile == null ? 0 : profile.getPort(),
            objectKey, null);
        ClientDelegate delegate = new ClientDelegate();
        delegate.setOrb(orb, ior, servant, this);
        impl._set_delegate(delegate);
        // Stored only after the delegate is set, so dispatch never finds a servant whose reference
        // is still being built.
        servants.put(objectKey, servant);
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "createObjref:62", ior.stringify());
    }

    /** A new key, unique in this process. */
    public static byte[] newKey() {
        long k;
        synchronized (ServerDelegate.class) {
            // Taken under the class lock, so concurrent callers get distinct values.
            k = nextKey++;
        }
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++)
            key[i] = (byte) (k >>> (56 - 8 * i));
        return key;
    }

    /** The repository ids of the servant, the most derived first. */
    public String[] ids(Object servant) {
        // Casts like createObjref does, so a servant that is not an ObjectImpl throws
        // ClassCastException.
        return ((ObjectImpl) servant)._ids();
    }

    public void destroyObjref(org.omg.CORBA.Object obj) {
        ClientDelegate delegate = (ClientDelegate) ((ObjectImpl) obj)._get_delegate();
        // Finds the entry through the reference's own IOR key; this works because ObjectKey
        // equality compares bytes, not identity.
        servants.remove(delegate.marshal().getProfile().getObjectKeyObject());
        delegate.unexport();
    }

    public Object getServant(ObjectKey key) {
        return servants.get(key);
    }

    /**
     * Calls the servant of the request's object key and returns its reply.
     */
    public IIOPOutputStream dispatch(ServerRequestImpl request) {
        Object servant = getServant(request.getObjectKey());
        String op = request.getOperation();
        if (servant == null) {
            // No servant under this key: the call fails with OBJECT_NOT_EXIST, completed no,
            // before any pre- or post-invoke hook runs.
            OBJECT_NOT_EXIST e = new OBJECT_NOT_EXIST("No servant for " + op, 1229126660, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, this, "dispatch:84", e);
            throw e;
        }
        // A non-null stream from receiveRequest is returned as the reply, and the servant is not
        // called.
        IIOPOutputStream forward = request.receiveRequest(ids(servant));
        if (forward != null)
            return forward;
        // The cookie is handed back to doPostinvoke in the finally block, which runs whether the
        // call returns or throws.
        Object cookie = doPreinvoke(servant, op);
        try {
            OutputStream out;
            if (op.equals("_is_a")) {
                String id = request.read_string();
                // Every object is a CORBA Object, so that id is true at once; e.g. a servant with
                // ids {A, B} answers true for A, for B and for the Object id.
                boolean isA = id.equals("IDL:omg.org/CORBA/Object:1.0");
                String[] ids = ids(servant);
                for (int i = 0; i < ids.length && !isA; i++)
                    isA = ids[i].equals(id);
                out = request.createReply();
                out.write_boolean(isA);
            } else if (op.equals("_non_existent")) {
                out = request.createReply();
                // Always false: a servant found in the table exists.
                out.write_boolean(false);
            } else if (op.equals("_interface")) {
                out = request.createReply();
                out.write_Object(null);
            } else if (servant instanceof InvokeHandler) {
                out = ((InvokeHandler) servant)._invoke(op, request, request);
                // A handler that returns null still gets a reply with no body written.
                if (out == null)
                    out = request.createReply();
            } else if (servant instanceof org.omg.CORBA.DynamicImplementation
                       || servant instanceof org.omg.PortableServer.DynamicImplementation) {
                // Dynamic skeleton servants are called through a wrapper request around this one.
                out = new com.ibm.rmi.corba.ServerRequestImpl(request).invoke(servant);
            } else {
                // A servant that is neither an InvokeHandler nor a dynamic implementation gets
                // BAD_OPERATION, completed no.
                throw new BAD_OPERATION("Servant is no InvokeHandler: " + op, 1229124122, CompletionStatus.COMPLETED_NO);
            }
            // The reply must be an IIOPOutputStream, or this cast throws.
            return (IIOPOutputStream) out;
        } finally {
            doPostinvoke(servant, op, request, cookie, null);
        }
    }

    /**
     * Does nothing and returns a null cookie.
     */
    public Object doPreinvoke(Object servant, String operation) {
        return null;
    }

    public void doPostinvoke(Object servant, String operation, Object request, Object cookie, Object exception) {
    }
}

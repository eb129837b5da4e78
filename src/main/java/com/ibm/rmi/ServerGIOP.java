/*
 * Dispatches incoming GIOP requests on the server side. For each request it tries three things in
 * order: a reply produced by an interceptor, a location-forward to a service published in the INS
 * registry, and finally dispatch to the server subcontract chosen by the key's subcontract id.
 * locate uses the same INS check and then asks the subcontract for a servant. Both paths throw
 * OBJECT_NOT_EXIST when no subcontract is registered for the key.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.INSRegistry;
import com.ibm.rmi.iiop.IIOPOutputStream;
import com.ibm.rmi.iiop.ServerRequestImpl;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * The server side of GIOP: hands each received request to the server
 * subcontract named in its object key.
 */
public class ServerGIOP implements RequestHandler
{
    private final ORB orb;

    public ServerGIOP(ORB orb) {
        this.orb = orb;
    }

    public RequestHandler getRequestHandler() {
        return this;
    }

    public IIOPOutputStream process(ServerRequestImpl request) {
        ObjectKey key = request.getObjectKey();
        // A non-null reply from the interceptors ends the request here, before any forwarding or
        // servant dispatch.
        IIOPOutputStream pi = request.interceptorReply();
        if (pi != null)
            return pi;
        IOR forward = insForward(key);
        if (forward != null)
            return request.createLocationForward(forward);
        return subcontract(key).dispatch(request);
    }

    /**
     * Returns the forward target, or null when the key is served here; it throws OBJECT_NOT_EXIST
     * when neither a forward nor a servant exists.
     */
    public IOR locate(ObjectKey key) {
        IOR forward = insForward(key);
        if (forward == null && subcontract(key).getServant(key) == null)
            throw new OBJECT_NOT_EXIST("No servant for key " + key, 1229126658, CompletionStatus.COMPLETED_NO);
        return forward;
    }

    private ServerSubcontract subcontract(ObjectKey key) {
        ServerSubcontract sc = orb.getSubcontractRegistry().getServerSubcontract(key);
        if (sc == null) {
            OBJECT_NOT_EXIST e = new OBJECT_NOT_EXIST("No subcontract for key " + key, 1229126659,
                                                      CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, this, "subcontract:55", e);
            throw e;
        }
        return sc;
    }

    // A key of no subcontract that names a service published in the INS registry.
    private IOR insForward(ObjectKey key) {
        // Casts the ORB's registry to this package's SubcontractRegistry, which holds the INS
        // registry; that registry may be null when none was set.
        INSRegistry ins = ((SubcontractRegistry) orb.getSubcontractRegistry()).getINSRegistry();
        if (key.getSubcontractId() != -1 || ins == null)
            return null;
        // The raw key bytes are turned into a service name with the platform default charset.
        org.omg.CORBA.Object obj = ins.getService(new String(key.getBytes()));
        return obj == null ? null : orb.objectToIOR(obj);
    }
}

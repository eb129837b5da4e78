/*
 * Maps subcontract ids to server subcontracts and picks the client delegate for an IOR. ServerGIOP
 * consults it for every request, and it also holds the optional INS registry used for forwarding.
 * Keys whose subcontract id is -1 are served by subcontract 1. A client asking for a reference to
 * an object already connected to this ORB gets that object's own delegate back, which calls the
 * servant locally.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.ClientDelegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.rmi.corba.INSRegistry;
import java.util.Hashtable;

public class SubcontractRegistry extends com.ibm.CORBA.iiop.SubcontractRegistry
{
    private final ORB orb;
    private final Hashtable serverSubcontracts = new Hashtable();
    private INSRegistry insRegistry;

    public SubcontractRegistry(ORB orb) {
        this.orb = orb;
    }

    /**
     * Registers the three built-in delegates under ids 0, 1 and 2; this must happen before
     * requests that name those ids arrive.
     */
    public void registerDefaultSubcontracts() {
        registerServerSubcontract(0, new ServerDelegate(orb));
        registerServerSubcontract(1, new com.ibm.rmi.corba.UserKeyServerDelegate(orb));
        registerServerSubcontract(2, new com.ibm.rmi.poa.POAServerDelegate(orb));
    }

    public void registerServerSubcontract(int scid, ServerSubcontract sc) {
        // Registering an id that is already present replaces its subcontract.
        serverSubcontracts.put(new Integer(scid), sc);
    }

    public ClientDelegate getClientSubcontract(IOR ior) {
        // an object connected to this ORB: its own delegate, which calls the servant locally
        org.omg.CORBA.Object local = ior.getProfile() == null ? null
            : orb.lookupLocalObject(null, null, ior, ior.getProfile().getObjectKeyObject());
        // The local delegate is reused only when it is a ClientDelegate; otherwise a new remote
        // delegate is made.
        if (local instanceof org.omg.CORBA.portable.ObjectImpl && ((org.omg.CORBA.portable.ObjectImpl) local)._get_delegate() instanceof ClientDelegate)
            return (ClientDelegate) ((org.omg.CORBA.portable.ObjectImpl) local)._get_delegate();
        ClientDelegate delegate = new ClientDelegate();
        // The cast requires the IOR to be a com.ibm.rmi.IOR.
        delegate.setOrb(orb, (com.ibm.rmi.IOR) ior);
        return delegate;
    }

    public ServerSubcontract getServerSubcontract(int scid) {
        return (ServerSubcontract) serverSubcontracts.get(new Integer(scid));
    }

    public ServerSubcontract getServerSubcontract(ObjectKey key) {
        int scid = key.getSubcontractId();
        // Subcontract id -1 falls back to subcontract 1; any other id with nothing registered
        // returns null.
        return getServerSubcontract(scid == -1 ? 1 : scid);
    }

    public void setINSRegistry(INSRegistry registry) {
        insRegistry = registry;
    }

    public INSRegistry getINSRegistry() {
        return insRegistry;
    }
}

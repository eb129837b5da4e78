package com.ibm.rmi.poa;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.ras.ORBRas;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.Servant;

/**
 * Server subcontract 2: the objects of the RootPOA, whose object key holds
 * the object id. Requests (remote, or local through the stub's bypass) pass
 * the POAManager and run with POACurrent naming their object.
 */
public class POAServerDelegate extends ServerDelegate
{
    POAImpl poa;

    public POAServerDelegate(com.ibm.CORBA.iiop.ORB orb) {
        super(orb);
    }

    protected int getSubcontractId() {
        return 2;
    }

    public Object getServant(ObjectKey key) {
        return poa == null ? null : poa.lookup(key);
    }

    public String[] ids(Object servant) {
        return ((Servant) servant)._all_interfaces(poa, poa.idOf((Servant) servant));
    }

    public Object doPreinvoke(Object servant, String operation) {
        poa.manager.enter();
        byte[] oid = poa.idOf((Servant) servant);
        if (oid == null) {
            poa.manager.exit();
            OBJECT_NOT_EXIST e = new OBJECT_NOT_EXIST("No servant for " + operation, 1229126660, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, this, "doPreinvoke:43", e);
            throw e;
        }
        return POACurrent.push(poa, oid, (Servant) servant);
    }

    public void doPostinvoke(Object servant, String operation, Object request, Object cookie, Object exception) {
        if (cookie == null)
            return;
        POACurrent.pop((POACurrent.Context) cookie);
        poa.manager.exit();
    }
}

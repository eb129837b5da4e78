package com.ibm.rmi.poa;

import com.ibm.CORBA.ras.ORBRas;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.portable.Delegate;

/**
 * The delegate of every servant activated on this ORB's RootPOA (and of a
 * servant given to orb.set_delegate): Servant._this_object, _poa, _object_id.
 */
class ServantDelegate implements Delegate
{
    private final POAImpl poa;

    ServantDelegate(POAImpl poa) {
        this.poa = poa;
    }

    public org.omg.CORBA.ORB orb(Servant self) {
        return poa.orb;
    }

    /** The reference of the request on self in progress, else self's reference in its default POA. */
    public org.omg.CORBA.Object this_object(Servant self) {
        POACurrent.Context c = POACurrent.current();
        if (c != null && c.servant == self)
            return c.poa.reference(c.oid, self);
        try {
            return self._default_POA().servant_to_reference(self);
        } catch (org.omg.CORBA.UserException e) {
            OBJ_ADAPTER ex = new OBJ_ADAPTER("_this_object: " + e, 1229126701, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, this, "this_object:37", ex);
            throw ex;
        }
    }

    public POA poa(Servant self) {
        return context("_poa").poa;
    }

    public byte[] object_id(Servant self) {
        return context("_object_id").oid.clone();
    }

    private POACurrent.Context context(String op) {
        POACurrent.Context c = POACurrent.current();
        if (c == null) {
            OBJ_ADAPTER e = new OBJ_ADAPTER(op + " outside a request", 1229126702, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, this, "context:56", e);
            throw e;
        }
        return c;
    }

    public POA default_POA(Servant self) {
        return poa;
    }

    public boolean is_a(Servant self, String repId) {
        if (repId.equals("IDL:omg.org/CORBA/Object:1.0"))
            return true;
        String[] ids = self._all_interfaces(poa, poa.idOf(self));
        for (int i = 0; i < ids.length; i++)
            if (ids[i].equals(repId))
                return true;
        return false;
    }

    public boolean non_existent(Servant self) {
        return false;
    }

    /** Nil, as a remote _interface answers: the ORB has no interface repository. */
    public org.omg.CORBA.Object get_interface_def(Servant self) {
        return null;
    }
}

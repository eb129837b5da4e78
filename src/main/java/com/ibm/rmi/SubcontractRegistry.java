package com.ibm.rmi;

import com.ibm.CORBA.iiop.ClientDelegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.rmi.corba.INSRegistry;
import org.omg.CORBA.NO_IMPLEMENT;

public class SubcontractRegistry extends com.ibm.CORBA.iiop.SubcontractRegistry
{
    public SubcontractRegistry(ORB orb) {
        throw new NO_IMPLEMENT("GAP SubcontractRegistry.SubcontractRegistry");
    }

    public void registerDefaultSubcontracts() {
        throw new NO_IMPLEMENT("GAP SubcontractRegistry.registerDefaultSubcontracts");
    }

    public ClientDelegate getClientSubcontract(IOR ior) {
        throw new NO_IMPLEMENT("GAP SubcontractRegistry.getClientSubcontract");
    }

    public ServerSubcontract getServerSubcontract(int scid) {
        throw new NO_IMPLEMENT("GAP SubcontractRegistry.getServerSubcontract");
    }

    public ServerSubcontract getServerSubcontract(ObjectKey key) {
        throw new NO_IMPLEMENT("GAP SubcontractRegistry.getServerSubcontract");
    }

    public void setINSRegistry(INSRegistry registry) {
        throw new NO_IMPLEMENT("GAP SubcontractRegistry.setINSRegistry");
    }
}

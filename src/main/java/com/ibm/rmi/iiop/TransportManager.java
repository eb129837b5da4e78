package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.transport.Transport;
import org.omg.CORBA.NO_IMPLEMENT;

public class TransportManager
{
    public void setTransport(Transport transport) {
        throw new NO_IMPLEMENT("GAP TransportManager.setTransport");
    }

    public void initTransports() {
        throw new NO_IMPLEMENT("GAP TransportManager.initTransports");
    }

    public Profile getServerIIOPProfile() {
        throw new NO_IMPLEMENT("GAP TransportManager.getServerIIOPProfile");
    }
}

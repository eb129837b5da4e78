package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import org.omg.CORBA.NO_IMPLEMENT;

public class LocateRequestMessage extends Message
{
    public LocateRequestMessage(int requestId, IOR ior, byte major, byte minor, short addressingDisposition) {
        throw new NO_IMPLEMENT("GAP LocateRequestMessage.LocateRequestMessage");
    }

    public void setOrb(ORB orb) {
        throw new NO_IMPLEMENT("GAP LocateRequestMessage.setOrb");
    }

    public ObjectKey getObjectKeyObject() {
        throw new NO_IMPLEMENT("GAP LocateRequestMessage.getObjectKeyObject");
    }

    public boolean needsReAddressing() {
        throw new NO_IMPLEMENT("GAP LocateRequestMessage.needsReAddressing");
    }
}

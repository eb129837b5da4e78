package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ObjectKey;
import org.omg.CORBA.NO_IMPLEMENT;

public class RequestMessage extends Message
{
    public void setOrb(ORB orb) {
        throw new NO_IMPLEMENT("GAP RequestMessage.setOrb");
    }

    public ObjectKey getObjectKeyObject() {
        throw new NO_IMPLEMENT("GAP RequestMessage.getObjectKeyObject");
    }

    public boolean needsReAddressing() {
        throw new NO_IMPLEMENT("GAP RequestMessage.needsReAddressing");
    }
}

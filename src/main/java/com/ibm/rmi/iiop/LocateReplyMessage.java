package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;

public class LocateReplyMessage extends Message
{
    public LocateReplyMessage(int requestId, int status, byte major, byte minor) {
        throw new NO_IMPLEMENT("GAP LocateReplyMessage.LocateReplyMessage");
    }

    public int getLocateReplyStatus() {
        throw new NO_IMPLEMENT("GAP LocateReplyMessage.getLocateReplyStatus");
    }

    public short getAddressingDisposition() {
        throw new NO_IMPLEMENT("GAP LocateReplyMessage.getAddressingDisposition");
    }

    public SystemException getSystemException() {
        throw new NO_IMPLEMENT("GAP LocateReplyMessage.getSystemException");
    }
}

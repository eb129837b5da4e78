package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServiceContext;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;

public class ReplyMessage extends Message
{
    public ReplyMessage(ServiceContext[] contexts, int requestId, int replyStatus, byte major, byte minor) {
        throw new NO_IMPLEMENT("GAP ReplyMessage.ReplyMessage");
    }

    public int getReplyStatus() {
        throw new NO_IMPLEMENT("GAP ReplyMessage.getReplyStatus");
    }

    public SystemException getSystemException() {
        throw new NO_IMPLEMENT("GAP ReplyMessage.getSystemException");
    }

    public String getExceptionId() {
        throw new NO_IMPLEMENT("GAP ReplyMessage.getExceptionId");
    }
}

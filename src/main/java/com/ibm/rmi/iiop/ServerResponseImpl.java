package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import org.omg.CORBA.NO_IMPLEMENT;

public class ServerResponseImpl extends IIOPOutputStream
{
    public ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply, IOR forward, boolean isSystem) {
        super(request.getConnection().getORB(), request.getConnection());
        throw new NO_IMPLEMENT("GAP ServerResponseImpl.ServerResponseImpl");
    }

    public boolean replyHasInitialContexts() {
        throw new NO_IMPLEMENT("GAP ServerResponseImpl.replyHasInitialContexts");
    }
}

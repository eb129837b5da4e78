package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;

/**
 * The stream of a reply: the reply header, then a forward IOR or what the
 * servant writes.
 */
public class ServerResponseImpl extends IIOPOutputStream
{
    private final boolean initialContexts;

    public ServerResponseImpl(ServerRequestImpl request, ReplyMessage reply, IOR forward, boolean isSystem) {
        super(request.getConnection().getORB(), request.getConnection(), reply.getGIOPMajor(), reply.getGIOPMinor());
        initialContexts = reply.getServiceContexts() != null;
        reply.write(this);
        setMessage(reply);
        if (forward != null)
            forward.write(this);
    }

    public boolean replyHasInitialContexts() {
        return initialContexts;
    }
}

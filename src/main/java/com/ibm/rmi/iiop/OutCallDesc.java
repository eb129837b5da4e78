package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;

public class OutCallDesc
{
    public boolean alreadyReceived() {
        throw new NO_IMPLEMENT("GAP OutCallDesc.alreadyReceived");
    }

    public void setReceived() {
        throw new NO_IMPLEMENT("GAP OutCallDesc.setReceived");
    }

    public void complete(IIOPInputStream in) {
        throw new NO_IMPLEMENT("GAP OutCallDesc.complete");
    }

    public void exception(SystemException e) {
        throw new NO_IMPLEMENT("GAP OutCallDesc.exception");
    }

    public SystemException getException() {
        throw new NO_IMPLEMENT("GAP OutCallDesc.getException");
    }

    public IIOPInputStream getStream() {
        throw new NO_IMPLEMENT("GAP OutCallDesc.getStream");
    }

    public void waitForResponse() throws InterruptedException {
        throw new NO_IMPLEMENT("GAP OutCallDesc.waitForResponse");
    }

    public void waitForResponse(long timeout) throws InterruptedException {
        throw new NO_IMPLEMENT("GAP OutCallDesc.waitForResponse");
    }
}

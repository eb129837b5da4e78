package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;

public class ServerRequestImpl extends IIOPInputStream
{
    public ServerRequestImpl(Connection conn, byte[] buf, RequestMessage msg, int offset) {
        super(conn, buf, msg, offset);
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.ServerRequestImpl");
    }

    public void runInterceptors() {
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.runInterceptors");
    }

    public boolean hasException() {
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.hasException");
    }

    public boolean isOneWay() {
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.isOneWay");
    }

    public ServerResponseImpl createNeedsAddressingMode(short addressingDisposition) {
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.createNeedsAddressingMode");
    }

    public ServerResponseImpl createSystemExceptionResponse(SystemException ex) {
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.createSystemExceptionResponse");
    }

    public ServerResponseImpl createDummyExceptionResponse(SystemException ex) {
        throw new NO_IMPLEMENT("GAP ServerRequestImpl.createDummyExceptionResponse");
    }
}

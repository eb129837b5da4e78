package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ClientRequest;
import com.ibm.CORBA.iiop.IOR;

/**
 * The stream of an outgoing request: its header is written by the constructor,
 * the stub writes the arguments.
 */
public class ClientRequestImpl extends IIOPOutputStream implements ClientRequest
{
    private static int nextRequestId;

    private final RequestMessage request;

    private com.ibm.rmi.pi.RequestInfoImpl requestInfo;

    /** A request whose client interceptors (ri, or null) ran send_request: their service contexts join the header. */
    public ClientRequestImpl(ORB orb, Connection conn, IOR ior, String operation, boolean responseExpected,
                             byte major, byte minor, int requestId, com.ibm.rmi.pi.RequestInfoImpl ri) {
        super(orb, conn, major, minor);
        requestInfo = ri;
        com.ibm.CORBA.iiop.ServiceContext[] sc = conn.getServiceContexts(ior, major, minor);
        if (ri != null)
            sc = ri.addRequestContexts(sc);
        request = new RequestMessage(ior, sc, requestId,
            responseExpected, operation, major, minor, conn.getAddressingDisposition());
        request.write(this);
        setMessage(request);
    }

    public static synchronized int newRequestId() {
        return nextRequestId++;
    }

    public Connection getConnection() {
        return conn;
    }

    public com.ibm.rmi.pi.RequestInfoImpl getRequestInfo() {
        return requestInfo;
    }

    public boolean isOneWay() {
        return !request.isResponseExpected();
    }
}

/*
 * A LocateRequest (type 3) holding a request id and a target, built on RequestMessage with no
 * service contexts and no operation.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;

public class LocateRequestMessage extends RequestMessage
{
    LocateRequestMessage() {
    }

    public LocateRequestMessage(int requestId, IOR ior, byte major, byte minor, short addressingDisposition) {
        super(ior, null, requestId, true, null, major, minor, addressingDisposition);
        // Set after the super call so the type chosen there is replaced.
        type = 3;
    }

    public void write(IIOPOutputStream out) {
        out.writeGIOPHeader(this);
        out.write_ulong(requestId);
        writeTarget(out);
    }

    void readHeader(IIOPInputStream in) {
        requestId = in.read_ulong();
        readTarget(in);
    }
}

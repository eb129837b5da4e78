/*
 * A LocateReply (type 4) message holding a request id and a locate status; the body is left on the
 * stream for later reads.
 */
package com.ibm.rmi.iiop;

import com.ibm.rmi.util.Utility;
import org.omg.CORBA.SystemException;

public class LocateReplyMessage extends Message
{
    private int status;
    private IIOPInputStream in;

    LocateReplyMessage() {
    }

    public LocateReplyMessage(int requestId, int status, byte major, byte minor) {
        super(4, requestId, major, minor);
        this.status = status;
    }

    public int getLocateReplyStatus() { return status; }

    /**
     * Reads from the stream's current position, so the result depends on what has already been
     * read from the body.
     */
    public short getAddressingDisposition() {
        return in.read_short();
    }

    public SystemException getSystemException() {
        return Utility.readSystemException(in);
    }

    public void write(IIOPOutputStream out) {
        out.writeGIOPHeader(this);
        out.write_ulong(requestId);
        out.write_ulong(status);
    }

    void readHeader(IIOPInputStream in) {
        // Keeps the stream so the body accessors above can read from it after the header.
        this.in = in;
        requestId = in.read_ulong();
        status = in.read_ulong();
    }
}

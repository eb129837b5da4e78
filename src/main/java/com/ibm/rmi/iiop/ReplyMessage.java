/*
 * Writes and parses the Reply header and gives access to the exception data at the start of the
 * reply body.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.util.Utility;
import org.omg.CORBA.SystemException;

public class ReplyMessage extends Message
{
    private ServiceContext[] contexts;
    private int replyStatus;
    private IIOPInputStream in;

    ReplyMessage() {
    }

    public ReplyMessage(ServiceContext[] contexts, int requestId, int replyStatus, byte major, byte minor) {
        super(1, requestId, major, minor);
        this.contexts = contexts;
        this.replyStatus = replyStatus;
    }

    public int getReplyStatus() { return replyStatus; }

    public ServiceContext[] getServiceContexts() { return contexts; }

    public void write(IIOPOutputStream out) {
        out.writeGIOPHeader(this);
        // GIOP 1.0 and 1.1 put the service contexts before the id and status; 1.2 puts them after
        // and pads the body to 8 octets.
        if (preGIOP12()) {
            writeServiceContexts(contexts, out);
            out.write_ulong(requestId);
            out.write_ulong(replyStatus);
        } else {
            out.write_ulong(requestId);
            out.write_ulong(replyStatus);
            writeServiceContexts(contexts, out);
            out.alignBody();
        }
    }

    void readHeader(IIOPInputStream in) {
        // The stream is kept so the exception accessors can read the body later.
        this.in = in;
        if (preGIOP12()) {
            contexts = readServiceContexts(in);
            requestId = in.read_ulong();
            replyStatus = in.read_ulong();
        } else {
            requestId = in.read_ulong();
            replyStatus = in.read_ulong();
            contexts = readServiceContexts(in);
            alignBody(in);
        }
    }

    /**
     * The system exception of a SYSTEM_EXCEPTION reply, read from the body.
     */
    public SystemException getSystemException() {
        // Saves and restores the read position, so the body can still be read from its start
        // afterwards.
        int mark = in.index;
        try {
            return Utility.readSystemException(in);
        } finally {
            in.index = mark;
        }
    }

    /**
     * The repository id of a USER_EXCEPTION reply; the body is left unread.
     */
    public String getExceptionId() {
        // Peeks at the leading string the same way, leaving the position unchanged.
        int mark = in.index;
        try {
            return in.read_string();
        } finally {
            in.index = mark;
        }
    }
}

/*
 * Parses and writes the fixed GIOP header and serves as the base for each message type.
 * createMessage checks the magic and version of raw bytes, picks a subclass by the type byte and
 * fills in the common fields. The input stream then calls readHeader to read the type's own
 * header, and read to join the remaining fragments. write puts the 12 header bytes through the
 * output stream with a zero size field, which is filled in when the message is sent. Static
 * helpers read and write service context lists and align a body to 8 octets.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ServiceContext;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * A GIOP message: the 12-byte header (magic, version, flags, type, size)
 * and, in subclasses, the header of each message type.
 */
public class Message
{
    /**
     * Names indexed by type codes 0 to 7, used by getTypeName and toString.
     */
    private static final String[] typeNames = {"Request", "Reply", "CancelRequest", "LocateRequest",
        "LocateReply", "CloseConnection", "MessageError", "Fragment"};

    protected byte major = 1;
    protected byte minor = 0;
    protected byte flags;
    protected int type;
    /**
     * Whole message length including the 12-byte header, as set by createMessage.
     */
    protected int size;
    protected int requestId;

    protected Message() {
    }

    public Message(byte major, byte minor) {
        this.major = major;
        this.minor = minor;
    }

    protected Message(int type, int requestId, byte major, byte minor) {
        this(major, minor);
        this.type = type;
        this.requestId = requestId;
    }

    public static Message createMessage(byte[] buf, int offset) throws GIOPVersionException {
        // Accepts only the GIOP magic with major version 1; anything else reports the version
        // bytes as major.minor, for example "2.0".
        if (buf[offset] != 'G' || buf[offset + 1] != 'I' || buf[offset + 2] != 'O' || buf[offset + 3] != 'P'
            || buf[offset + 4] != 1)
            throw new GIOPVersionException(buf[offset + 4] + "." + buf[offset + 5]);
        Message msg;
        switch (buf[offset + 7]) {
        case 0: msg = new RequestMessage(); break;
        case 1: msg = new ReplyMessage(); break;
        case 3: msg = new LocateRequestMessage(); break;
        case 4: msg = new LocateReplyMessage(); break;
        // CancelRequest, Fragment and any other type use the base class, whose readHeader handles
        // their request id fields.
        default: msg = new Message();
        }
        msg.major = 1;
        msg.minor = buf[offset + 5];
        msg.flags = buf[offset + 6];
        msg.type = buf[offset + 7];
        int b0 = buf[offset + 8] & 0xff, b1 = buf[offset + 9] & 0xff, b2 = buf[offset + 10] & 0xff, b3 = buf[offset + 11] & 0xff;
        // Bit 0 of the flags picks the byte order: big-endian bytes 00 00 01 00 give 256, so size
        // is 268.
        msg.size = 12 + (msg.isLittleEndian() ? (b3 << 24 | b2 << 16 | b1 << 8 | b0) : (b0 << 24 | b1 << 16 | b2 << 8 | b3));
        return msg;
    }

    public byte getGIOPMajor() { return major; }

    public byte getGIOPMinor() { return minor; }

    public int getRequestId() { return requestId; }

    void setRequestId(int requestId) { this.requestId = requestId; }

    public int getSize() { return size; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getTypeName() {
        return type >= 0 && type < typeNames.length ? typeNames[type] : "Unknown(" + type + ")";
    }

    public boolean isLittleEndian() { return (flags & 1) != 0; }

    /**
     * The fragment flag counts only from GIOP 1.1 on; a 1.0 message never reports more fragments.
     */
    public boolean isFragmentToFollow() { return minor > 0 && (flags & 2) != 0; }

    /**
     * True for 1.0 and 1.1, where a Reply puts its service contexts first and a Fragment has no
     * request id.
     */
    public boolean preGIOP12() { return major == 1 && minor < 2; }

    /**
     * Reads the remaining fragments of the message into the stream.
     */
    public void read(IIOPInputStream in) {
        // Continues until the last fragment read clears its more-fragments flag.
        while (in.moreFragments())
            in.getNextBuffer();
    }

    /**
     * Reads the header of the message type after the 12-byte GIOP header.
     */
    void readHeader(IIOPInputStream in) {
        // Of the types parsed here, only CancelRequest and a GIOP 1.2 Fragment have a header, and
        // it is the request id.
        if (type == 2 || (type == 7 && !preGIOP12()))
            requestId = in.read_ulong();
    }

    public void write(IIOPOutputStream out) {
        out.writeGIOPHeader(this);
        if (type == 2 || (type == 7 && !preGIOP12()))
            out.write_ulong(requestId);
    }

    static ServiceContext[] readServiceContexts(InputStream in) {
        ServiceContext[] contexts = new ServiceContext[in.read_ulong()];
        for (int i = 0; i < contexts.length; i++)
            contexts[i] = new com.ibm.rmi.ServiceContext(in);
        return contexts;
    }

    static void writeServiceContexts(ServiceContext[] contexts, OutputStream out) {
        // A null array is written as an empty list.
        out.write_ulong(contexts == null ? 0 : contexts.length);
        for (int i = 0; contexts != null && i < contexts.length; i++)
            contexts[i].write(out);
    }

    // GIOP 1.2 aligns the body of requests and replies on 8 octets.
    static void alignBody(IIOPInputStream in) {
        // Rounds the distance from the message start up to a multiple of 8: start 0 and index 37
        // move to 40.
        int aligned = in.start + ((in.index - in.start + 7) & ~7);
        // Left as is when the padding would pass the end, as with an empty body.
        if (aligned <= in.size)
            in.index = aligned;
    }

    public String toString() {
        return getTypeName() + "(GIOP " + major + "." + minor + ", id=" + requestId + ", size=" + size + ")";
    }
}

package com.ibm.rmi.iiop;

import java.io.IOException;
import java.io.OutputStream;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;

/**
 * A GIOP message being written. Past com.ibm.CORBA.FragmentSize a request or
 * reply of GIOP 1.1 or 1.2 goes out in fragments through Connection.sendFragment.
 */
public class IIOPOutputStream extends com.ibm.CORBA.iiop.IIOPOutputStream
{
    protected final Connection conn;
    private final int fragmentSize;
    private Message message;
    private OutCallDesc call;
    private int headerStart; // where the GIOP header of the current fragment begins in buf
    private boolean fragmentSent;
    private int firstType;

    public IIOPOutputStream(ORB orb, Connection conn) {
        this(orb, conn, (byte) 1, orb.getMaxGIOPMinor());
    }

    public IIOPOutputStream(ORB orb, Connection conn, byte major, byte minor) {
        super(orb, minor > 0 && orb.getFragmentSize() > 0 ? orb.getFragmentSize() : orb.getBufferSize());
        this.conn = conn;
        this.fragmentSize = minor > 0 ? orb.getFragmentSize() : 0;
        setGIOPVersion(major, minor);
    }

    protected Connection getConnection() {
        return conn;
    }

    public void setMessage(Message msg) {
        message = msg;
    }

    public Object getMessage() {
        return message;
    }

    public void setCall(OutCallDesc call) {
        this.call = call;
    }

    public OutCallDesc getCall() {
        return call;
    }

    public void lastFragSent() {
        fragmentSent = false;
    }

    public void close() throws IOException {
    }

    void writeGIOPHeader(Message msg) {
        write_octet_array(header(msg), 0, 12);
    }

    private byte[] header(Message msg) {
        return new byte[] {'G', 'I', 'O', 'P', msg.getGIOPMajor(), msg.getGIOPMinor(),
            (byte) (littleEndian ? 1 : 0), (byte) msg.getType(), 0, 0, 0, 0};
    }

    void alignBody() {
        while ((index & 7) != 0)
            write_octet((byte) 0);
    }

    public void writeTo(OutputStream out) throws IOException {
        int n = index - headerStart - 12;
        if (littleEndian) {
            buf[headerStart + 8] = (byte) n;
            buf[headerStart + 9] = (byte) (n >>> 8);
            buf[headerStart + 10] = (byte) (n >>> 16);
            buf[headerStart + 11] = (byte) (n >>> 24);
        } else {
            buf[headerStart + 8] = (byte) (n >>> 24);
            buf[headerStart + 9] = (byte) (n >>> 16);
            buf[headerStart + 10] = (byte) (n >>> 8);
            buf[headerStart + 11] = (byte) n;
        }
        out.write(buf, headerStart, index - headerStart);
    }

    /**
     * Sends what is written as a fragment, cut on 8 octets, and starts a
     * Fragment message with the rest. Only a request, locate request or
     * reply whose header is complete (setMessage was called) is fragmented.
     */
    protected void grow(int align, int n) {
        int type = message == null ? -1 : message.getType();
        int cut = index & ~7;
        if (fragmentSize <= 0 || conn == null || cut <= headerStart + 16
            || !(type == 0 || type == 1 || type == 7 || (type == 3 && !message.preGIOP12()))) {
            super.grow(align, n);
            return;
        }
        endChunk();
        cut = index & ~7;
        byte[] tail = new byte[index - cut];
        System.arraycopy(buf, cut, tail, 0, tail.length);
        index = cut;
        buf[headerStart + 6] |= 2; // fragment to follow
        if (!fragmentSent)
            firstType = type;
        try {
            conn.sendFragment(this, message.getRequestId(), firstType, fragmentSent);
        } catch (SystemException e) {
            throw e;
        } catch (Exception e) {
            throw new COMM_FAILURE(e.toString(), 1229124368, CompletionStatus.COMPLETED_NO);
        }
        if (!fragmentSent)
            message = new Message(7, message.getRequestId(), message.getGIOPMajor(), message.getGIOPMinor());
        fragmentSent = true;
        if (buf.length > fragmentSize && fragmentSize >= 16 + tail.length + align + n) {
            releaseBuffer(); // a header longer than FragmentSize had grown it
            buf = new byte[fragmentSize];
        }
        // The body of a fragment starts at 16 so that it keeps the alignment.
        headerStart = message.preGIOP12() ? 4 : 0;
        System.arraycopy(header(message), 0, buf, headerStart, 12);
        index = 16;
        if (!message.preGIOP12()) {
            int id = message.getRequestId();
            for (int i = 0; i < 4; i++)
                buf[12 + i] = (byte) (littleEndian ? id >>> (8 * i) : id >>> (24 - 8 * i));
        }
        System.arraycopy(tail, 0, buf, index, tail.length);
        offset += cut - index;
        index += tail.length;
        if (buf.length - index < align + n)
            super.grow(align, n);
    }
}

/*
 * Reads the body of an incoming GIOP message from a connection buffer and stitches later fragments
 * onto it. The constructor positions the stream past the 12-byte GIOP header and lets the message
 * parse its type header. It also records which request a GIOP 1.1 fragment belongs to, in a map
 * shared by all streams. getNextBuffer pulls the next fragment from the connection and copies both
 * bodies into one array. processServiceContexts passes the peer's code sets, code base, stream
 * format and partner version on to the connection.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.ras.ORBRas;
import java.util.Map;
import java.util.WeakHashMap;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.IOP.CodeSets;
import org.omg.IOP.RMICustomMaxStreamFormat;
import org.omg.IOP.SendingContextRunTime;

/**
 * The body of a received GIOP message; the fragments that follow are
 * appended to it as they are read.
 */
public class IIOPInputStream extends CDRInputStream
{
    // GIOP 1.1 fragments carry no request id: they belong to the last
    // message with more fragments to follow on their connection.
    private static final Map lastFragmented = new WeakHashMap();

    private final Connection conn;
    private final Message msg;
    /**
     * Most recent message read into this stream, either the first one or a later fragment; its
     * flag tells whether more follow.
     */
    private Message lastMsg;

    public IIOPInputStream(Connection conn, byte[] buf, Message msg, int offset) {
        // The readable limit is the end of this message in buf: offset plus the size from its
        // header, which already counts the 12 header bytes.
        super(conn.getORB(), buf, offset + msg.getSize(), conn);
        this.conn = conn;
        this.msg = msg;
        this.lastMsg = msg;
        littleEndian = msg.isLittleEndian();
        start = offset;
        // Skips the 12-byte GIOP header so readHeader starts at the message type's own header.
        index = offset + 12;
        setGIOPVersion(msg.getGIOPMajor(), msg.getGIOPMinor());
        msg.readHeader(this);
        // The shared map's lock covers both the lookup and the update, so streams on other threads
        // see a consistent entry per connection.
        synchronized (lastFragmented) {
            // A GIOP 1.0 or 1.1 Fragment (type 7) carries no request id, so it takes the id
            // recorded for its connection, or -1 if none was recorded.
            if (msg.getType() == 7 && msg.preGIOP12()) {
                Integer id = (Integer) lastFragmented.get(conn);
                msg.setRequestId(id == null ? -1 : id.intValue());
            } else if (msg.isFragmentToFollow()) {
                // A message with more fragments to follow records its id for the connection; the
                // map holds connections weakly, so an entry goes once its connection is no longer
                // reachable.
                lastFragmented.put(conn, new Integer(msg.getRequestId()));
            }
        }
    }

    public Connection getConnection() {
        return conn;
    }

    public Object getMessage() {
        return msg;
    }

    /**
     * A reference that names the client's end of a server connection whose partner
     * takes callbacks on it is bound to that connection.
     */
    protected org.omg.CORBA.Object newObjRef(com.ibm.rmi.IOR ior, Class stubClass, Class expectedType) {
        com.ibm.rmi.Profile p = (com.ibm.rmi.Profile) ior.getProfile();
        // Applies only on the server side of a connection whose partner version allows callbacks
        // over the same connection.
        if (p != null && conn.isServer && com.ibm.rmi.util.PartnerVersionUtil.useSameConnectionForCallbacks(conn.getPartnerExtended())) {
            com.ibm.CORBA.transport.TransportConnection t = conn.getTransportConnection();
            // Matches when the profile names this connection's remote port and remote host, with
            // the host compared ignoring case.
            if (p.getPort() == t.getRemotePort() && p.getHost().equalsIgnoreCase(t.getRemoteHost())) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L, this, "newObjRef:70", "callback reference on " + conn);
                p.setConnection(conn);
            }
        }
        return super.newObjRef(ior, stubClass, expectedType);
    }

    public boolean isFirstFragment() {
        // Fragment messages are type 7; any other type begins a message.
        return msg.getType() != 7;
    }

    boolean moreFragments() {
        return lastMsg.isFragmentToFollow();
    }

    /**
     * Appends the body of the next fragment of this message.
     */
    public void getNextBuffer() {
        if (!moreFragments())
            throw new MARSHAL("Read beyond end of message " + msg, 1229125819, CompletionStatus.COMPLETED_NO);
        // The second argument is the body length read so far, index - start.
        IIOPInputStream frag = (IIOPInputStream) conn.getNextFragment(msg.getRequestId(), index - start);
        // The fragment body starts after the 12 header bytes before GIOP 1.2, and after 16 bytes
        // from 1.2 on, where a request id follows the header.
        int bodyStart = frag.start + (frag.msg.preGIOP12() ? 12 : 16);
        // Example: start 100, size 1124 and a 512-byte GIOP 1.2 fragment give have 1024 and n 496,
        // so joined holds 1520 bytes and an index of 1124 becomes 1024.
        int have = size - start, n = frag.size - bodyStart;
        byte[] joined = new byte[have + n];
        System.arraycopy(buf, start, joined, 0, have);
        System.arraycopy(frag.buf, bodyStart, joined, have, n);
        buf = joined;
        // Positions are rebased to the new array, which begins at the old start, so this message's
        // GIOP header now sits at offset 0.
        index -= start;
        start = 0;
        size = joined.length;
        lastMsg = frag.msg;
    }

    public void logCommTrace() {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "logCommTrace:83", msg + " from " + conn, new Integer(size - start));
    }

    /**
     * Takes over what the partner says about itself in the service contexts
     * of a request or reply.
     */
    void processServiceContexts(ServiceContext[] contexts) {
        for (int i = 0; contexts != null && i < contexts.length; i++) {
            int id = contexts[i].getId();
            if (id != CodeSets.value && id != SendingContextRunTime.value && id != RMICustomMaxStreamFormat.value
                && id != 1229081874) continue; // others are not this ORB's to decode
            byte[] data = contexts[i].getData();
            // Each context's data is a CDR encapsulation; consumeEndian reads its leading
            // byte-order octet before the fields.
            CDRInputStream in = new CDRInputStream(orb, data, data.length);
            in.consumeEndian();
            switch (id) {
            case CodeSets.value:
                com.ibm.rmi.CodeSetComponentInfo.CodeSetContext cs = new com.ibm.rmi.CodeSetComponentInfo.CodeSetContext(in);
                // The code sets are applied to both the connection and this stream, so the rest of
                // this message is also read with them.
                conn.setCodeSets(cs.char_data, cs.wchar_data);
                setCodeSets(cs.char_data, cs.wchar_data);
                break;
            case SendingContextRunTime.value: // CodeBase
                IOR cb = new com.ibm.rmi.IOR((com.ibm.rmi.ORB) orb);
                cb.read(in);
                // The code base IOR is stored on the connection.
                conn.setCodeBaseRef(cb);
                break;
            case RMICustomMaxStreamFormat.value:
                conn.setStreamFormatVersion(in.read_octet());
                break;
            case 1229081874: // partner version
                short ext = in.read_ushort();
                int version = in.read_ulong();
                // The ulong packs two shorts, high half first: 0x00020003 gives 2 and 3, passed
                // along with the leading ushort.
                conn.setPartnerVersion((short) (version >>> 16), (short) (version & 0xffff), ext);
                break;
            }
        }
    }
}

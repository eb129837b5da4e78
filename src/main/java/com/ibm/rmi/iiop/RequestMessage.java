/*
 * Holds a GIOP Request header and moves it to and from the wire: write emits the header fields
 * after the GIOP header, and readHeader fills the same fields back in from a received message. The
 * field order depends on the version. Before GIOP 1.2 the service contexts come first and the
 * target is a bare object key. From 1.2 the contexts come last and the target is a TargetAddress
 * chosen by addrDisp. readTarget stores the received key in objectKey and records whether the
 * sender used a lower addressing disposition than the connection asks for, which needsReAddressing
 * reports.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.InputStream;

public class RequestMessage extends Message
{
    protected IOR ior;
    /**
     * Addressing disposition for GIOP 1.2 targets: 0 sends the object key, 1 one tagged profile, 2
     * the whole IOR with a profile index; only writeTarget reads it.
     */
    protected short addrDisp;
    /**
     * Set only by readTarget, so getObjectKeyObject is meaningful only on a message that has been
     * read.
     */
    protected byte[] objectKey;
    private boolean reAddress;
    private ServiceContext[] contexts;
    private boolean responseExpected;
    private String operation;

    RequestMessage() {
    }

    public RequestMessage(IOR ior, ServiceContext[] contexts, int requestId, boolean responseExpected,
                          String operation, byte major, byte minor, short addrDisp) {
        // Message type 0 is Request in GIOP.
        super(0, requestId, major, minor);
        this.ior = ior;
        this.contexts = contexts;
        this.responseExpected = responseExpected;
        this.operation = operation;
        this.addrDisp = addrDisp;
    }

    public void setOrb(ORB orb) {
    }

    public ObjectKey getObjectKeyObject() {
        return new ObjectKey(objectKey);
    }

    public boolean needsReAddressing() {
        return reAddress;
    }

    public ServiceContext[] getServiceContexts() { return contexts; }

    public boolean isResponseExpected() { return responseExpected; }

    public String getOperation() { return operation; }

    public void write(IIOPOutputStream out) {
        out.writeGIOPHeader(this);
        if (preGIOP12()) {
            writeServiceContexts(contexts, out);
            out.write_ulong(requestId);
            out.write_boolean(responseExpected);
            // Inside the pre-1.2 branch minor 1 means GIOP 1.1, whose header has three reserved
            // octets after response_expected; 1.0 has none.
            if (minor == 1)
                out.write_octet_array(new byte[3], 0, 3);
            writeTarget(out);
            out.write_string(operation);
            out.write_ulong(0); // principal
        } else {
            out.write_ulong(requestId);
            // GIOP 1.2 response_flags: 3 asks for a full reply, 0 for none.
            out.write_octet((byte) (responseExpected ? 3 : 0));
            out.write_octet_array(new byte[3], 0, 3);
            writeTarget(out);
            out.write_string(operation);
            writeServiceContexts(contexts, out);
            // readHeader calls alignBody at the same point, so both sides agree where the
            // arguments start.
            out.alignBody();
        }
    }

    /**
     * Must mirror write field for field; minor and the GIOP version must already be set, because
     * they choose the layout.
     */
    void readHeader(IIOPInputStream in) {
        if (preGIOP12()) {
            contexts = readServiceContexts(in);
            requestId = in.read_ulong();
            responseExpected = in.read_boolean();
            if (minor == 1)
                in.read_octet_array(new byte[3], 0, 3);
            readTarget(in);
            operation = in.read_string();
            readOctets(in); // principal
        } else {
            requestId = in.read_ulong();
            // Only bit 0 counts: flags 3 and 1 both mean a response is expected, and 0 means
            // oneway.
            responseExpected = (in.read_octet() & 1) != 0;
            in.read_octet_array(new byte[3], 0, 3);
            readTarget(in);
            operation = in.read_string();
            contexts = readServiceContexts(in);
            alignBody(in);
        }
    }

    /**
     * Writes the object key (GIOP 1.0, 1.1) or the TargetAddress in the
     * addressing disposition of the request (GIOP 1.2).
     */
    protected void writeTarget(IIOPOutputStream out) {
        byte[] key = ior.getProfile().getObjectKeyObject().getBytes();
        if (preGIOP12()) {
            writeOctets(out, key);
            return;
        }
        out.write_short(addrDisp);
        if (addrDisp == 0) {
            writeOctets(out, key);
        } else if (addrDisp == 1) {
            // For disposition 1 the IOR is marshalled into a scratch stream and re-read: the type
            // id and profile count are skipped, then the first tagged profile's tag and data are
            // copied out.
            com.ibm.CORBA.iiop.CDROutputStream tmp = ((ORB) out.orb()).newOutputStream();
            ior.write(tmp);
            InputStream in = tmp.create_input_stream();
            in.read_string();
            in.read_ulong();
            out.write_ulong(in.read_ulong());
            writeOctets(out, readOctets(in));
        } else {
            // For disposition 2: profile index 0, then the whole IOR.
            out.write_ulong(0);
            ior.write(out);
        }
    }

    /**
     * Reads the target; one in an addressing disposition below the one this
     * side asks for needs re-addressing.
     */
    protected void readTarget(IIOPInputStream in) {
        // Before GIOP 1.2 no disposition is on the wire and the target is always a bare key, so
        // disp stays 0.
        short disp = 0;
        if (!preGIOP12())
            disp = in.read_short();
        byte[] key = null;
        switch (disp) {
        case 0:
            key = readOctets(in);
            break;
        case 1:
            in.read_ulong();
            // Skip the profile tag, then take the object key from the profile body.
            key = profileKey(in, readOctets(in));
            break;
        case 2:
            // Selected profile index, IOR type id, then n tagged profiles; every profile is read
            // to keep the stream in step, and only the one at index yields the key, so an index
            // outside 0..n-1 leaves key null.
            int index = in.read_ulong();
            in.read_string();
            int n = in.read_ulong();
            for (int i = 0; i < n; i++) {
                in.read_ulong();
                byte[] profile = readOctets(in);
                if (i == index)
                    key = profileKey(in, profile);
            }
            break;
        default:
            throw new MARSHAL("Bad addressing disposition " + disp, 1229125002, CompletionStatus.COMPLETED_NO);
        }
        objectKey = key;
        // Example: the connection asks for disposition 1 and the request used 0, so 0 < 1 gives
        // true; a GIOP 1.0 or 1.1 request never needs re-addressing.
        reAddress = disp < in.getConnection().getAddressingDisposition() && !preGIOP12();
    }

    // The object key of an IIOP profile body.
    private static byte[] profileKey(IIOPInputStream in, byte[] profile) {
        // The profile body is its own encapsulation: its first octet gives its byte order, then
        // come the IIOP version (two octets), host, port and finally the object key.
        CDRInputStream p = new CDRInputStream(in.getORB(), profile, profile.length);
        p.consumeEndian();
        p.read_octet();
        p.read_octet();
        p.read_string();
        p.read_ushort();
        return readOctets(p);
    }

    static byte[] readOctets(InputStream in) {
        // CDR sequence<octet>: a ulong length, then that many bytes; writeOctets writes the same
        // form.
        byte[] b = new byte[in.read_ulong()];
        in.read_octet_array(b, 0, b.length);
        return b;
    }

    static void writeOctets(org.omg.CORBA.portable.OutputStream out, byte[] b) {
        out.write_ulong(b.length);
        out.write_octet_array(b, 0, b.length);
    }
}

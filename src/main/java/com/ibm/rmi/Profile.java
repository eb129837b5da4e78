/*
 * Encodes and decodes the IIOP profile body that IOR stores for each TAG_INTERNET_IOP profile.
 * Every body is an encapsulation: a byte-order flag, then version octets, host, port, a
 * length-prefixed object key and, for minor versions above zero, a counted list of tag and
 * encapsulation pairs. Components stay as bytes in tags/components arrays that run in parallel,
 * and the code set, code base and partner queries reopen and decode the matching encapsulation on
 * each call. The constructor that builds this ORB's own profile fills those arrays in a fixed
 * order and appends any components supplied by interceptors. A Connection can be attached and
 * fetched, but the profile never opens one itself.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.iiop.Connection;
import org.omg.CORBA.portable.InputStream;

/**
 * The IIOP profile body of IIOP 1.0, 1.1 and 1.2: version, host, port, object key
 * and (1.1 and up) the tagged components, kept as their encapsulations.
 */
public class Profile extends com.ibm.CORBA.iiop.Profile
{
    static final int TAG_CODE_SETS = org.omg.IOP.TAG_CODE_SETS.value;
    static final int TAG_JAVA_CODEBASE = org.omg.IOP.TAG_JAVA_CODEBASE.value;
    /**
     * Component tag used for the partner-version data: a ushort extended value followed by a ulong
     * version.
     */
    static final int TAG_PARTNER_VERSION = 1229081874;

    private org.omg.CORBA.ORB orb;
    private byte major = 1;
    private byte minor;
    private String host;
    private int port;
    private ObjectKey objectKey;
    private int[] tags = new int[0];
    /**
     * components[i] holds the encapsulated data of tags[i]; both arrays stay empty for IIOP 1.0
     * bodies.
     */
    private byte[][] components = new byte[0][];
    private Connection connection;

    /** The server profile of this ORB's listener: no key. */
    public Profile(String host, int port) {
        // major keeps its initializer 1 and minor stays 0; orb and objectKey stay null.
        this.host = host;
        this.port = port;
    }

    /** A profile without components, as a corbaloc address gives it. */
    public Profile(org.omg.CORBA.ORB orb, byte major, byte minor, String host, int port, ObjectKey key) {
        this(host, port);
        this.orb = orb;
        this.major = major;
        this.minor = minor;
        this.objectKey = key;
    }

    /** A profile of this ORB: its highest IIOP version with the code sets, partner version and code base components. */
    Profile(org.omg.CORBA.ORB orb, String host, int port, ObjectKey key) {
        // The minor version comes from the ORB's highest supported GIOP minor; when that is 0 the
        // profile is IIOP 1.0, which has no components, so the method stops here.
        this(orb, (byte) 1, ((com.ibm.rmi.corba.ORB) orb).getMaxGIOPMinor(), host, port, key);
        if (minor == 0) return;
        com.ibm.rmi.corba.ORB o = (com.ibm.rmi.corba.ORB) orb;
        String codebase = System.getProperty("java.rmi.server.codebase");
        // The code base component is added only when the java.rmi.server.codebase system property
        // is set.
        tags = codebase == null ? new int[] {TAG_CODE_SETS, TAG_PARTNER_VERSION}
                                : new int[] {TAG_CODE_SETS, TAG_PARTNER_VERSION, TAG_JAVA_CODEBASE};
        components = new byte[tags.length][];
        com.ibm.CORBA.iiop.CDROutputStream out = IOR.newEncapsulation(orb);
        new CodeSetComponentInfo(o.getCharEncoding(), o.getWCharEncoding()).write(out);
        // Indexes 0, 1 and 2 must match the order of tags above, because component() pairs tags[i]
        // with components[i].
        components[0] = IOR.toBytes(out);
        out = IOR.newEncapsulation(orb);
        out.write_ushort(o.getPartnerExtended());
        out.write_ulong(o.getPartnerVersion());
        components[1] = IOR.toBytes(out);
        if (codebase != null) {
            out = IOR.newEncapsulation(orb);
            out.write_string(codebase);
            components[2] = IOR.toBytes(out);
        }
        // Components registered with the interceptor manager are appended after the built-in ones;
        // both arrays grow by the same count to keep their pairing.
        java.util.List more = ((com.ibm.rmi.pi.InterceptorManager) o.getInterceptorManager()).getIORComponents();
        int n = tags.length;
        tags = java.util.Arrays.copyOf(tags, n + more.size());
        components = java.util.Arrays.copyOf(components, n + more.size());
        for (int i = 0; i < more.size(); i++) {
            tags[n + i] = ((org.omg.IOP.TaggedComponent) more.get(i)).tag;
            components[n + i] = ((org.omg.IOP.TaggedComponent) more.get(i)).component_data;
        }
    }

    /** Reads a profile body from its encapsulation. */
    Profile(org.omg.CORBA.ORB orb, byte[] body) {
        this.orb = orb;
        InputStream in = IOR.openEncapsulation(orb, body);
        major = in.read_octet();
        minor = in.read_octet();
        host = in.read_string();
        // A ushort arrives as a signed short, so the mask restores the range 0 to 65535: short -1
        // becomes port 65535.
        port = in.read_ushort() & 0xFFFF;
        // The body length caps the key length, because a key cannot be longer than the body that
        // holds it.
        objectKey = new ObjectKey(IOR.readOctets(in, body.length));
        if (major == 1 && minor > 0) {
            // each component takes at least 8 bytes
            int n = Math.max(0, Math.min(in.read_long(), body.length / 8));
            tags = new int[n];
            components = new byte[n][];
            for (int i = 0; i < n; i++) {
                tags[i] = in.read_ulong();
                components[i] = IOR.readOctets(in, body.length);
            }
        }
    }

    byte[] toBytes() {
        com.ibm.CORBA.iiop.CDROutputStream out = IOR.newEncapsulation(orb);
        out.write_octet(major);
        out.write_octet(minor);
        out.write_string(host);
        // The cast writes the low 16 bits, which is the reverse of the mask applied on read, so
        // 65535 goes out as short -1.
        out.write_ushort((short) port);
        IOR.writeOctets(out, objectKey.getBytes());
        // Components are written under the same version test used on read, so an IIOP 1.0 body
        // never carries a component list.
        if (major == 1 && minor > 0) {
            out.write_long(tags.length);
            for (int i = 0; i < tags.length; i++) {
                out.write_ulong(tags[i]);
                IOR.writeOctets(out, components[i]);
            }
        }
        return IOR.toBytes(out);
    }

    /**
     * Returns a fresh stream over the first component with this tag, positioned after its
     * byte-order flag, or null when the tag is absent.
     */
    private InputStream component(int tag) {
        for (int i = 0; i < tags.length; i++)
            if (tags[i] == tag) return IOR.openEncapsulation(orb, components[i]);
        return null;
    }

    String getCodebase() {
        InputStream in = component(TAG_JAVA_CODEBASE);
        return in == null ? null : in.read_string();
    }

    CodeSetComponentInfo getCodeSetComponentInfo() {
        InputStream in = component(TAG_CODE_SETS);
        return in == null ? null : new CodeSetComponentInfo(in);
    }

    short getPartnerExtended() {
        InputStream in = component(TAG_PARTNER_VERSION);
        // -1 means the profile has no partner-version component; otherwise this is the ushort
        // written first in that component.
        return in == null ? -1 : in.read_ushort();
    }

    public ObjectKey getObjectKeyObject() {
        return objectKey;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public byte getGIOPMinor() {
        return minor;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}

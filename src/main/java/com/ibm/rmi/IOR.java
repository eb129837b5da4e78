/*
 * Models a CORBA interoperable object reference as a type id plus parallel arrays of profile tags
 * and encoded profile bodies. The reference can be built in three ways: from a local Profile, by
 * parsing an "IOR:" hex string, or by reading it from a CDR stream. The first TAG_INTERNET_IOP
 * body is decoded into a Profile, and the host, port, key, code set, code base and partner queries
 * all answer from it. stringify and write emit the stored bytes unchanged, so a read reference
 * round-trips even when it holds profiles this code does not understand. The static encapsulation
 * helpers are shared with Profile.
 */
package com.ibm.rmi;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.transport.ConnectionKey;
import com.ibm.CORBA.ras.ORBRas;
import java.util.Arrays;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * An IOR: the type id and the tagged profiles, each kept as its encapsulated body;
 * the first TAG_INTERNET_IOP profile is also read into a Profile. Equal by content.
 */
public class IOR extends com.ibm.CORBA.iiop.IOR
{
    private static final int TAG_INTERNET_IOP = org.omg.IOP.TAG_INTERNET_IOP.value;
    /**
     * Object key bytes spelling INIT; isBootstrap matches a profile whose key is exactly these
     * four bytes.
     */
    private static final byte[] BOOTSTRAP_KEY = {'I', 'N', 'I', 'T'};
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Shared nil reference: no profiles, empty type id and no ORB.
     */
    public static final IOR NULL = new IOR();

    private org.omg.CORBA.ORB orb;
    private String typeId = "";
    /**
     * tags[i] and bodies[i] describe the same profile, so the two arrays always have the same
     * length; an empty pair marks the reference as nil.
     */
    private int[] tags = new int[0];
    private byte[][] bodies = new byte[0][];
    /**
     * Decoded copy of the first IIOP body, or null when there is none; every accessor below
     * returns null, false or -1 in that case.
     */
    private Profile profile;

    public IOR() {
    }

    /**
     * Leaves the reference nil until read fills it from a stream.
     */
    public IOR(ORB orb) {
        this.orb = orb;
    }

    /** A reference of this ORB: one IIOP profile with this ORB's components. */
    public IOR(org.omg.CORBA.ORB orb, String typeId, String host, int port, ObjectKey objectKey, ConnectionKey connectionKey) {
        // The delegated Profile constructor casts orb to com.ibm.rmi.corba.ORB, so only such an
        // ORB can be passed here.
        this(orb, typeId, new Profile(orb, host, port, objectKey));
    }

    public IOR(org.omg.CORBA.ORB orb, String typeId, Profile profile) {
        this.orb = orb;
        this.typeId = typeId;
        this.profile = profile;
        tags = new int[] {TAG_INTERNET_IOP};
        // The body is encoded once, here, so write, equals and hashCode handle locally built and
        // read references the same way.
        bodies = new byte[][] {profile.toBytes()};
    }

    /** Reads an "IOR:" string. */
    public IOR(org.omg.CORBA.ORB orb, String iorString) {
        this.orb = orb;
        try {
            // The prefix is matched case-insensitively, and an even total length means the digits
            // form whole pairs: "IOR:1f" has length 6 and yields one byte.
            if (!iorString.regionMatches(true, 0, "IOR:", 0, 4) || (iorString.length() & 1) != 0)
                throw new MARSHAL("Not an IOR: string");
            byte[] b = new byte[(iorString.length() - 4) / 2];
            for (int i = 0; i < b.length; i++) {
                int hi = Character.digit(iorString.charAt(4 + 2 * i), 16);
                int lo = Character.digit(iorString.charAt(5 + 2 * i), 16);
                if (hi < 0 || lo < 0)
                    throw new MARSHAL("Bad hex digit in IOR: string");
                // For example, the pair "1f" gives hi 1 and lo 15, so the byte is 1 << 4 | 15 =
                // 31.
                b[i] = (byte) (hi << 4 | lo);
            }
            // The string's byte count caps every count and length read inside, so a bad string
            // cannot force an allocation larger than itself.
            read(openEncapsulation(orb, b), b.length);
        } catch (SystemException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "IOR:72", e);
            throw new BAD_PARAM("Bad stringified object reference: " + e, 1330446345, CompletionStatus.COMPLETED_NO);
        }
    }

    public String stringify() {
        return stringify(orb);
    }

    public String stringify(org.omg.CORBA.ORB orb) {
        // The stream starts with its byte-order flag, which openEncapsulation consumes when the
        // string is read back.
        com.ibm.CORBA.iiop.CDROutputStream out = newEncapsulation(orb);
        write(out);
        byte[] b = toBytes(out);
        StringBuilder sb = new StringBuilder(4 + 2 * b.length).append("IOR:");
        for (byte x : b)
            sb.append(HEX[(x >> 4) & 15]).append(HEX[x & 15]);
        return sb.toString();
    }

    public boolean is_nil() {
        return tags.length == 0;
    }

    public com.ibm.CORBA.iiop.Profile getProfile() {
        return profile;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getCodebase() {
        return profile == null ? null : profile.getCodebase();
    }

    public com.ibm.CORBA.iiop.CodeSetComponentInfo getCodeSetComponentInfo() {
        return profile == null ? null : profile.getCodeSetComponentInfo();
    }

    public boolean isBootstrap() {
        return profile != null && Arrays.equals(profile.getObjectKeyObject().getBytes(), BOOTSTRAP_KEY);
    }

    public boolean isHeadless() {
        return profile != null && profile.getPort() == 0;
    }

    public short getPartnerExtended() {
        return profile == null ? -1 : profile.getPartnerExtended();
    }

    public void read(InputStream in) {
        read(in, Integer.MAX_VALUE);
    }

    /**
     * limit is the largest length any profile or body may claim; the public read passes
     * Integer.MAX_VALUE, which leaves only the sign check.
     */
    private void read(InputStream in, int limit) {
        typeId = in.read_string();
        // each profile takes at least 8 bytes
        int n = Math.max(0, Math.min(in.read_long(), limit / 8));
        tags = new int[n];
        bodies = new byte[n][];
        // Cleared first so a reused instance does not keep the profile of an earlier read.
        profile = null;
        for (int i = 0; i < n; i++) {
            tags[i] = in.read_ulong();
            bodies[i] = readOctets(in, limit);
            // Only the first IIOP profile is decoded; later IIOP profiles are kept as bytes only.
            if (tags[i] == TAG_INTERNET_IOP && profile == null)
                profile = new Profile(orb, bodies[i]);
        }
    }

    public void write(OutputStream out) {
        out.write_string(typeId);
        out.write_long(tags.length);
        for (int i = 0; i < tags.length; i++) {
            out.write_ulong(tags[i]);
            writeOctets(out, bodies[i]);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IOR)) return false;
        IOR other = (IOR) obj;
        // Equality compares the type id and the raw profile bytes, not the ORB or the decoded
        // Profile; hashCode omits tags, but equal objects still hash the same.
        return typeId.equals(other.typeId) && Arrays.equals(tags, other.tags) && Arrays.deepEquals(bodies, other.bodies);
    }

    public int hashCode() {
        return typeId.hashCode() ^ Arrays.deepHashCode(bodies);
    }

    public String toString() {
        return "IOR[" + typeId + (profile == null ? "" : "," + profile.getHost() + ":" + profile.getPort() + "," + profile.getObjectKeyObject()) + "]";
    }

    static com.ibm.CORBA.iiop.CDROutputStream newEncapsulation(org.omg.CORBA.ORB orb) {
        // The cast requires the ORB to create com.ibm.CORBA.iiop.CDROutputStream instances.
        com.ibm.CORBA.iiop.CDROutputStream out = (com.ibm.CORBA.iiop.CDROutputStream) orb.create_output_stream();
        out.putEndian();
        return out;
    }

    static byte[] toBytes(com.ibm.CORBA.iiop.CDROutputStream out) {
        byte[] b = out.toByteArray();
        // The buffer is released after copying, so the stream must not be written again.
        out.releaseBuffer();
        return b;
    }

    static InputStream openEncapsulation(org.omg.CORBA.ORB orb, byte[] b) {
        com.ibm.rmi.iiop.CDRInputStream in = new com.ibm.rmi.iiop.CDRInputStream(orb, b, b.length);
        in.consumeEndian();
        return in;
    }

    /**
     * Reads a long length and then that many octets; it throws MARSHAL on a negative length or one
     * above limit.
     */
    static byte[] readOctets(InputStream in, int limit) {
        int n = in.read_long();
        if (n < 0 || n > limit)
            throw new MARSHAL("Bad octet sequence length " + n, 1229125858, CompletionStatus.COMPLETED_NO);
        byte[] b = new byte[n];
        in.read_octet_array(b, 0, n);
        return b;
    }

    static void writeOctets(OutputStream out, byte[] b) {
        out.write_long(b.length);
        out.write_octet_array(b, 0, b.length);
    }
}

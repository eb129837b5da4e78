/*
 * Checks how IOR reads and writes object references: from a stringified hex form, from an
 * encapsulation built by hand with the IOR helpers, and from the constructor this ORB uses for its
 * own references. One ORB is shared by the whole class. Each test also checks that stringify and
 * parse give back an equal reference.
 */
package com.ibm.rmi;

import static org.junit.Assert.*;

import com.ibm.CORBA.iiop.ObjectKey;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class IORTest
{
    static com.ibm.rmi.corba.ORB orb;

    @BeforeClass
    public static void setUp() {
        orb = (com.ibm.rmi.corba.ORB) org.omg.CORBA.ORB.init(new String[0], new Properties());
    }

    @AfterClass
    public static void tearDown() {
        orb.shutdown(true);
    }

    /** Little endian, IIOP 1.0, empty type id: the padding and byte order of the encapsulations are honoured. */
    @Test
    public void readsLittleEndianIiop10Reference() {
        IOR ior = new IOR(orb, "IOR:01000000" + "01000000" + "00000000" + "01000000" + "00000000" + "1b000000"
            + "01010000" + "0a000000" + "3132372e302e302e3100" + "0a0b" + "03000000" + "6b6579");
        Profile p = (Profile) ior.getProfile();
        assertFalse(ior.is_nil());
        assertEquals("", ior.getTypeId());
        assertEquals("127.0.0.1", p.getHost());
        // The port octets 0a 0b are read little endian as the first octet says, giving 0x0b0a,
        // that is 2826.
        assertEquals(0x0b0a, p.getPort());
        assertEquals(0, p.getGIOPMinor());
        // This plain key yields -1, whereas the key in the next test is read as subcontract 2.
        assertEquals(-1, p.getObjectKeyObject().getSubcontractId());
        assertEquals("key", new String(p.getObjectKeyObject().getUserKey()));
        assertEquals(-1, ior.getPartnerExtended());
        assertNull(ior.getCodebase());
        // With no tagged components in the profile, partner version is -1 and codebase and code
        // set info are null.
        assertNull(ior.getCodeSetComponentInfo());
        IOR back = new IOR(orb, ior.stringify());
        assertEquals(ior, back);
        assertEquals(ior.hashCode(), back.hashCode());
    }

    /** Unknown components and profiles are kept; equality and the string form follow the content. */
    @Test
    public void foreignProfilesAndComponentsSurvive() {
        com.ibm.CORBA.iiop.CDROutputStream body = IOR.newEncapsulation(orb);
        // Octets 1 and 2 are the IIOP version 1.2 of the profile body.
        body.write_octet((byte) 1);
        body.write_octet((byte) 2);
        body.write_string("h");
        // 40000 does not fit in a short and wraps to a negative value; the assert of 40000 below
        // shows that the port is read back unsigned.
        body.write_ushort((short) 40000);
        // The asserts below read this key as subcontract 2 with user key u.
        IOR.writeOctets(body, new byte[] {'O', 'K', 'E', 'Y', 0, 0, 0, 2, 'u'});
        // Two components follow: tag 99, which the reader does not know, and a codebase whose data
        // is itself an encapsulation holding a string.
        body.write_long(2);
        body.write_ulong(99);
        IOR.writeOctets(body, new byte[] {7});
        body.write_ulong(Profile.TAG_JAVA_CODEBASE);
        com.ibm.CORBA.iiop.CDROutputStream cb = IOR.newEncapsulation(orb);
        cb.write_string("http://x/");
        IOR.writeOctets(body, IOR.toBytes(cb));
        com.ibm.CORBA.iiop.CDROutputStream out = IOR.newEncapsulation(orb);
        out.write_string("IDL:T:1.0");
        // Two profiles: tag 1 with three opaque octets, which is kept unread, then tag 0 with the
        // IIOP body.
        out.write_long(2);
        out.write_ulong(1);
        IOR.writeOctets(out, new byte[] {1, 2, 3});
        out.write_ulong(0);
        IOR.writeOctets(out, IOR.toBytes(body));
        byte[] bytes = IOR.toBytes(out);
        IOR ior = new IOR(orb);
        ior.read(IOR.openEncapsulation(orb, bytes));
        Profile p = (Profile) ior.getProfile();
        assertEquals("h", p.getHost());
        assertEquals(40000, p.getPort());
        assertEquals(2, p.getObjectKeyObject().getSubcontractId());
        assertEquals("u", new String(p.getObjectKeyObject().getUserKey()));
        assertEquals("http://x/", ior.getCodebase());
        StringBuilder hex = new StringBuilder("IOR:");
        for (byte b : bytes) hex.append(String.format("%02x", b));
        // Stringify reproduces the input octets exactly, so the unknown profile and component were
        // kept in order.
        assertEquals(hex.toString(), ior.stringify());
        // The array is changed only after hex was built, so the altered string differs from the
        // original in its last octet, and the IORs must compare unequal.
        bytes[bytes.length - 1]++;
        assertNotEquals(ior, new IOR(orb, hex.toString().substring(0, hex.length() - 2) + String.format("%02x", bytes[bytes.length - 1])));
    }

    /** This ORB's references carry its partner version, code sets and code base; port 0 is headless, key INIT is bootstrap. */
    @Test
    public void ownReferencesCarryComponents() {
        // Port 0 makes the reference headless; the key carries subcontract 0 and user key 9.
        IOR ior = new IOR(orb, "IDL:T:1.0", "127.0.0.1", 0, new ObjectKey(0, new byte[] {9}), null);
        IOR back = new IOR(orb, ior.stringify());
        assertEquals(ior, back);
        assertEquals(orb.getPartnerExtended(), back.getPartnerExtended());
        // These values come from components this ORB writes into its own references and reads
        // back.
        assertNotNull(back.getCodeSetComponentInfo());
        assertEquals(orb.getMaxGIOPMinor(), back.getProfile().getGIOPMinor());
        assertEquals(0, back.getProfile().getObjectKeyObject().getSubcontractId());
        assertTrue(back.isHeadless());
        assertFalse(back.isBootstrap());
        // A key of the bytes INIT marks a bootstrap reference, and a nonzero port means it is not
        // headless.
        IOR boot = new IOR(orb, "", "127.0.0.1", 2809, new ObjectKey("INIT".getBytes()), null);
        assertTrue(boot.isBootstrap());
        assertFalse(boot.isHeadless());
        assertNull(boot.getCodebase());
        // A reference built while this system property is set carries it as codebase; the finally
        // block clears it so later tests see none.
        System.setProperty("java.rmi.server.codebase", "http://cb/");
        try {
            assertEquals("http://cb/", new IOR(orb, new IOR(orb, "", "h", 1, new ObjectKey(new byte[0]), null).stringify()).getCodebase());
        } finally {
            System.clearProperty("java.rmi.server.codebase");
        }
    }
}

/*
 * Checks that portable interceptor initialisers named in the ORB.init properties run and take
 * effect. Init's pre_init allocates a PICurrent slot and adds an IOR interceptor, and its
 * post_init registers a policy factory. Each test builds a fresh ORB through init() and probes one
 * of these results. The static fields carry what the ORB-created initialiser saw back to the
 * tests. They accumulate across ORBs, so tests compare against values read before init rather than
 * against fixed counts.
 */
package com.ibm.rmi.pi;

import static org.junit.Assert.*;

import java.util.Properties;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.IOP.*;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.PortableInterceptor.*;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;

public class PIInitTest
{
    /**
     * The ORB creates Init by reflection, so results come back through statics: pre and post count
     * calls over all ORBs, and slot and info hold the latest init's values.
     */
    static int pre, post, slot;
    static ORBInitInfo info;

    public static class Init extends LocalObject implements ORBInitializer
    {
        public void pre_init(ORBInitInfo i) {
            pre++;
            info = i;
            slot = i.allocate_slot_id();
            // Both interceptors report the name IORI, so the second add must raise DuplicateName;
            // reaching fail means the duplicate was accepted.
            try {
                i.add_ior_interceptor(new IORI());
                i.add_ior_interceptor(new IORI());
                fail("same name twice");
            } catch (DuplicateName e) {
            }
        }

        public void post_init(ORBInitInfo i) {
            post++;
            // Registering here routes ORB.create_policy for type 1234 to this factory.
            i.register_policy_factory(1234, new Factory());
        }
    }

    static class IORI extends LocalObject implements IORInterceptor
    {
        public String name() { return "IORI"; }
        public void destroy() { }
        public void establish_components(IORInfo info) {
            // Adds tagged component 77 to each IOR the ORB creates;
            // iorInterceptorAddsComponentToNewIORs looks for these five bytes as hex in the
            // stringified reference.
            info.add_ior_component(new TaggedComponent(77, new byte[] {0x0C, (byte) 0xAF, (byte) 0xEB, (byte) 0xAB, (byte) 0xE5}));
        }
    }

    static class Factory extends LocalObject implements PolicyFactory, Policy
    {
        public Policy create_policy(int type, Any value) throws PolicyError {
            // A negative long is refused with PolicyError reason 3; any other long, e.g. 7,
            // returns this object as the policy.
            if (value.extract_long() < 0)
                throw new PolicyError((short) 3);
            return this;
        }
        public int policy_type() { return 1234; }
        public Policy copy() { return this; }
        public void destroy() { }
    }

    static ORB init() {
        Properties p = new Properties();
        // The initialiser class is named by the property name's suffix; the value is unused.
        p.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + Init.class.getName(), "");
        // This suffix names a class that does not exist; every test still expects ORB.init to
        // succeed.
        p.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.no.such.Initializer", "");
        return ORB.init(new String[0], p);
    }

    @Test
    public void initializerRunsAndRegistersPolicyFactory() throws Exception {
        // pre is static and grows with every ORB, so the check is relative to its value before
        // this init.
        int before = pre;
        ORB orb = init();
        assertEquals(before + 1, pre);
        // Equal counts show that post_init ran once for every pre_init.
        assertEquals(pre, post);
        Any a = orb.create_any();
        a.insert_long(7);
        assertEquals(1234, orb.create_policy(1234, a).policy_type());
        a.insert_long(-1);
        try {
            orb.create_policy(1234, a);
            fail();
        } catch (PolicyError e) {
            assertEquals(3, e.reason);
        }
        try {
            // The saved ORBInitInfo must refuse use once initialisation has finished.
            info.allocate_slot_id();
            fail("ORBInitInfo used after ORB.init");
        } catch (org.omg.CORBA.OBJECT_NOT_EXIST e) {
        }
        orb.destroy();
    }

    @Test
    public void iorInterceptorAddsComponentToNewIORs() {
        ORB orb = init();
        // Connecting any servant makes the ORB create an IOR, which IORI then extends.
        PIRequestTest.Echo servant = new PIRequestTest.Echo("e");
        orb.connect(servant);
        // The interceptor's component bytes must appear as lowercase hex within the stringified
        // IOR.
        assertTrue(orb.object_to_string(servant).toLowerCase().contains("0cafebabe5"));
        orb.destroy();
    }

    @Test
    public void piCurrentSlotsArePerThread() throws Exception {
        ORB orb = init();
        final Current pic = (Current) orb.resolve_initial_references("PICurrent");
        Any a = orb.create_any();
        a.insert_string("x");
        pic.set_slot(slot, a);
        assertEquals("x", pic.get_slot(slot).extract_string());
        final Any[] other = new Any[1];
        // A slot value set on this thread must not be visible on another, where get_slot returns
        // an Any of kind tk_null.
        Thread t = new Thread() {
            public void run() {
                try { other[0] = pic.get_slot(slot); } catch (InvalidSlot e) { }
            }
        };
        t.start();
        t.join();
        assertEquals(org.omg.CORBA.TCKind.tk_null, other[0].type().kind());
        try {
            // pre_init allocated only one slot on this ORB, so the next id is invalid.
            pic.get_slot(slot + 1);
            fail();
        } catch (InvalidSlot e) {
        }
        orb.destroy();
    }

    @Test
    public void codecRoundTripsAnAny() throws Exception {
        ORB orb = init();
        CodecFactory cf = (CodecFactory) orb.resolve_initial_references("CodecFactory");
        // CDR encapsulation, version 1.2.
        Codec codec = cf.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
        Any a = orb.create_any();
        a.insert_wstring("h\u00e9llo");
        // encode includes the type code, so decode needs none.
        assertTrue(a.equal(codec.decode(codec.encode(a))));
        a.insert_double(2.5);
        // encode_value omits the type code, so decode_value must be given a.type().
        assertTrue(a.equal(codec.decode_value(codec.encode_value(a), a.type())));
        try {
            // Version 1.3 of the same encoding must be rejected.
            cf.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 3));
            fail();
        } catch (UnknownEncoding e) {
        }
        orb.destroy();
    }
}

/*
 * Runs IDL-style stubs against servants on a second ORB over loopback TCP. The tests cover two-way
 * and oneway calls, user and system exceptions, fragmentation under GIOP 1.0 to 1.2, PMI and LSD
 * plugins loaded through ORBPluginClass properties, request timeouts, unknown and disconnected
 * objects, retries, connection limits, addressing dispositions and code sets. Every ORB is made by
 * orb(), which records it so the @After method destroys it. The servant records the GIOP minor
 * version and connection of its latest request, which the tests assert on.
 */
package com.ibm.rmi.iiop;

import static org.junit.Assert.*;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.LSDPlugin_02;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.PMIPlugin;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;

/** A stub on one ORB calling a servant on another over TCP on 127.0.0.1. */
public class RemoteCallTest
{
    static final String[] IDS = {"IDL:test/Calc:1.0"};

    public static class Oops extends UserException {
        static final String ID = "IDL:test/Oops:1.0";
        final String why;
        Oops(String why) { super(ID); this.why = why; }
        /**
         * Skips the id string, then reads the reason, the reverse of write.
         */
        static Oops read(InputStream in) { in.read_string(); return new Oops(in.read_string()); }
        static void write(OutputStream out, Oops e) { out.write_string(ID); out.write_string(e.why); }
    }

    /** An IDL-style stub. */
    public static class Calc extends ObjectImpl {
        public String[] _ids() { return IDS; }

        /**
         * A RemarshalException loops to build and send the request again. An ApplicationException
         * must carry the Oops id and is decoded and thrown. For a oneway call the test expects
         * _invoke to return null.
         */
        InputStream call(String op, boolean twoway, Consumer<OutputStream> args) throws Oops {
            while (true) {
                try {
                    OutputStream out = _request(op, twoway);
                    args.accept(out);
                    return _invoke(out);
                } catch (RemarshalException e) {
                } catch (ApplicationException e) {
                    assertEquals(Oops.ID, e.getId());
                    throw Oops.read(e.getInputStream());
                }
            }
        }

        /**
         * Sends one string argument and reads one string from the reply.
         */
        String string(String op, String arg) throws Oops { return call(op, true, o -> o.write_string(arg)).read_string(); }
    }

    public static class Servant extends ObjectImpl implements InvokeHandler {
        final String name;
        /**
         * Stays -1 until the servant handles its first request.
         */
        volatile int giopMinor = -1;
        volatile Connection conn;
        volatile String oneway;
        Servant(String name) { this.name = name; }
        public String[] _ids() { return IDS; }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            giopMinor = ((ServerRequestImpl) in).getGIOPMinor();
            conn = ((ServerRequestImpl) in).getConnection();
            OutputStream out = null;
            switch (op) {
            case "name": out = rh.createReply(); out.write_string(name); break;
            case "add": int a = in.read_long(), b = in.read_long(); out = rh.createReply(); out.write_long(a + b); break;
            case "echo": String s = in.read_string(); out = rh.createReply(); out.write_string(s); break;
            case "wecho":
                String w = in.read_wstring(); char c = in.read_wchar();
                out = rh.createReply(); out.write_wstring(w); out.write_wchar(c); break;
            case "big":
                byte[] data = new byte[in.read_ulong()]; in.read_octet_array(data, 0, data.length);
                out = rh.createReply(); out.write_ulong(data.length); out.write_octet_array(data, 0, data.length); break;
            // Oneway "ping" creates no reply, leaving out null. The argument is stored under the
            // servant's lock and waiting threads are woken.
            case "ping": synchronized (this) { oneway = in.read_string(); notifyAll(); } break;
            case "oops": Oops e = new Oops(in.read_string()); out = rh.createExceptionReply(); Oops.write(out, e); break;
            // A system exception with minor 42 and COMPLETED_YES is thrown from the servant;
            // userAndSystemExceptions expects the client to receive these values.
            case "deny": throw new NO_PERMISSION("denied", 42, CompletionStatus.COMPLETED_YES);
            case "sleep":
                try { Thread.sleep(in.read_long()); } catch (InterruptedException ie) {}
                out = rh.createReply(); break;
            default: throw new BAD_OPERATION(op);
            }
            return out;
        }
    }

    public static class PMI implements PMIPlugin {
        /**
         * The counters are static and shared by every ORB that loads the plugin, so tests compare
         * deltas from a starting value.
         */
        static final AtomicInteger begun = new AtomicInteger(), completed = new AtomicInteger();
        public void init(com.ibm.CORBA.iiop.ORB orb) {}
        public void newRequest() { begun.incrementAndGet(); }
        public void requestCompleted() { completed.incrementAndGet(); }
    }

    public static class LSD implements LSDPlugin_02 {
        static volatile ObjectKey from;
        static volatile IOR to;
        public void init(com.ibm.CORBA.iiop.ORB orb) {}
        /**
         * Only a request for the key in from is redirected to to; null leaves every other request
         * alone.
         */
        public IOR getDirectIOR(ObjectKey key, String host, int port) { return key.equals(from) ? to : null; }
        public IOR getDirectIOR(byte[] key, String host, int port) { return null; }
    }

    private final List<org.omg.CORBA.ORB> orbs = new ArrayList<>();

    private org.omg.CORBA.ORB orb(String... props) {
        Properties p = new Properties();
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        for (int i = 0; i < props.length; i += 2)
            p.put(props[i], props[i + 1]);
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], p);
        orbs.add(orb);
        return orb;
    }

    /**
     * Connects the servant, then passes its reference through a string into the client ORB and
     * wraps the client delegate in a Calc.
     */
    private Calc stub(org.omg.CORBA.ORB client, org.omg.CORBA.ORB server, Servant servant) {
        server.connect(servant);
        return stub(client.string_to_object(server.object_to_string(servant)));
    }

    private Calc stub(org.omg.CORBA.Object ref) {
        Calc stub = new Calc();
        stub._set_delegate(((ObjectImpl) ref)._get_delegate());
        return stub;
    }

    /** A stub through corbaloc:iiop:1.0, an IOR whose IIOP profile is version 1.0. */
    private Calc giop10Stub(org.omg.CORBA.ORB client, org.omg.CORBA.ORB server, Servant servant) {
        server.connect(servant);
        com.ibm.CORBA.iiop.Profile p = ((ORB) server).objectToIOR(servant).getProfile();
        // Each key byte is written as a %xx escape, so byte 9 becomes "%09" and every byte value
        // survives the URL.
        StringBuilder url = new StringBuilder("corbaloc:iiop:1.0@127.0.0.1:" + p.getPort() + "/");
        for (byte b : p.getObjectKeyObject().getBytes())
            url.append(String.format("%%%02x", b & 0xff));
        return stub(client.string_to_object(url.toString()));
    }

    @After
    public void shutdown() {
        for (org.omg.CORBA.ORB orb : orbs)
            orb.destroy();
    }

    @Test
    public void twowayAndOneway() throws Exception {
        Servant servant = new Servant("s");
        Calc calc = stub(orb(), orb(), servant);
        assertEquals(5, calc.call("add", true, o -> { o.write_long(2); o.write_long(3); }).read_long());
        // A client without MaxGIOPMinor talks GIOP 1.2 to this server.
        assertEquals(2, servant.giopMinor);
        // The lock is taken before sending, so the servant cannot store and notify until this
        // thread is waiting.
        synchronized (servant) {
            assertNull(calc.call("ping", false, o -> o.write_string("hi")));
            while (servant.oneway == null)
                servant.wait(5000);
        }
        assertEquals("hi", servant.oneway);
    }

    @Test
    public void userAndSystemExceptions() {
        Calc calc = stub(orb(), orb(), new Servant("s"));
        try {
            calc.string("oops", "because");
            fail();
        } catch (Oops e) {
            assertEquals("because", e.why);
        }
        try {
            calc.string("deny", "");
            fail();
        } catch (NO_PERMISSION e) {
            assertEquals(42, e.minor);
            assertEquals(CompletionStatus.COMPLETED_YES, e.completed);
        } catch (Oops e) {
            fail();
        }
    }

    @Test
    public void fragmentsAndGIOPVersions() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        // A 64-byte fragment size on the server and on each client forces the 5000-byte request
        // and reply to be split.
        org.omg.CORBA.ORB server = orb("com.ibm.CORBA.FragmentSize", "64");
        for (int minor = 0; minor <= 2; minor++) {
            Servant servant = new Servant("s");
            // Minor 0 goes through a corbaloc 1.0 profile; minors 1 and 2 cap the client with
            // MaxGIOPMinor. The servant reports the version each call actually used.
            Calc calc = minor == 0 ? giop10Stub(orb("com.ibm.CORBA.FragmentSize", "64"), server, servant)
                : stub(orb("com.ibm.CORBA.FragmentSize", "64", "com.ibm.CORBA.MaxGIOPMinor", "" + minor), server, servant);
            InputStream in = calc.call("big", true, o -> { o.write_ulong(data.length); o.write_octet_array(data, 0, data.length); });
            byte[] back = new byte[in.read_ulong()];
            in.read_octet_array(back, 0, back.length);
            assertArrayEquals(data, back);
            assertEquals(minor, servant.giopMinor);
        }
    }

    @Test
    public void pmiCountsRequestsAndLocateRequests() throws Exception {
        // The plugin is named in the property key, with an empty value.
        org.omg.CORBA.ORB server = orb("com.ibm.CORBA.ORBPluginClass." + PMI.class.getName(), "");
        Servant servant = new Servant("s");
        int begun = PMI.begun.get();
        assertEquals("x", stub(orb(), server, servant).string("echo", "x"));
        assertEquals(begun + 1, PMI.begun.get());
        // With locate requests enabled this call adds two to begun: one for the LocateRequest and
        // one for the request itself, for begun+3 in all.
        assertEquals("y", stub(orb("com.ibm.CORBA.enableLocateRequest", "true"), server, servant).string("echo", "y"));
        assertEquals(begun + 3, PMI.begun.get());
        // Completion may be counted after the reply arrives, so this polls up to 50×20 ms.
        for (int i = 0; i < 50 && PMI.completed.get() < begun + 3; i++)
            Thread.sleep(20);
        assertEquals(begun + 3, PMI.completed.get());
    }

    @Test
    public void lsdPluginForwardsTheRequest() throws Exception {
        org.omg.CORBA.ORB server = orb("com.ibm.CORBA.ORBPluginClass." + LSD.class.getName(), "");
        Servant a = new Servant("a"), b = new Servant("b");
        Calc calc = stub(orb(), server, a);
        server.connect(b);
        // to is b's IOR and from is a's object key, so calls aimed at a are forwarded to b.
        LSD.to = ((com.ibm.rmi.iiop.ORB) server).objectToIOR(b);
        LSD.from = ((com.ibm.rmi.iiop.ORB) server).objectToIOR(a).getProfile().getObjectKeyObject();
        try {
            assertEquals("b", calc.string("name", ""));
            // A second call and a locate-request client also reach b.
            assertEquals("b", calc.string("name", ""));
            assertEquals("b", stub(orb("com.ibm.CORBA.enableLocateRequest", "true"), server, a).string("name", ""));
        } finally {
            // from is static, so it is cleared to keep the plugin from forwarding in other tests.
            LSD.from = null;
        }
    }

    @Test
    public void requestTimeout() throws Exception {
        // The servant sleeps 2500 ms with RequestTimeout set to 1; the test expects NO_RESPONSE
        // with COMPLETED_MAYBE.
        Calc calc = stub(orb("com.ibm.CORBA.RequestTimeout", "1"), orb(), new Servant("s"));
        try {
            calc.call("sleep", true, o -> o.write_long(2500));
            fail();
        } catch (NO_RESPONSE e) {
            assertEquals(CompletionStatus.COMPLETED_MAYBE, e.completed);
        }
    }

    /**
     * Expects OBJECT_NOT_EXIST with COMPLETED_NO from a "name" call.
     */
    private void assertNotExist(Calc calc) {
        try {
            calc.string("name", "");
            fail();
        } catch (OBJECT_NOT_EXIST e) {
            assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
        } catch (Oops e) {
            fail();
        }
    }

    @Test
    public void unknownAndDisconnectedObjects() throws Exception {
        org.omg.CORBA.ORB server = orb();
        int port = ((ORB) server).getTransportManager().getServerIIOPProfile().getPort();
        for (String minor : new String[] {"1", "2"}) {
            for (String locate : new String[] {"false", "true"}) {
                // Covers all four combinations of GIOP 1.1 or 1.2 with locate requests off or on.
                ORB client = (ORB) orb("com.ibm.CORBA.enableLocateRequest", locate, "com.ibm.CORBA.MaxGIOPMinor", minor);
                Calc calc = new Calc();
                // A hand-built IOR points at the server's real port but carries the one-byte key
                // 9, which no servant uses.
                calc._set_delegate(client.getSubcontractRegistry().getClientSubcontract(
                    new com.ibm.rmi.IOR(client, IDS[0], "127.0.0.1", port, new ObjectKey(0, new byte[] {9}), null)));
                assertNotExist(calc);
            }
        }
        Servant servant = new Servant("s");
        Calc calc = stub(orb(), server, servant);
        assertEquals("s", calc.string("name", ""));
        // After disconnect the same stub that just worked gets OBJECT_NOT_EXIST.
        server.disconnect(servant);
        assertNotExist(calc);
    }

    @Test
    public void retriesAConnectionThatFails() throws Exception {
        org.omg.CORBA.ORB server = orb();
        // The client is configured for 3 retries with a 300 ms delay.
        Calc calc = stub(orb("com.ibm.CORBA.requestRetriesCount", "3", "com.ibm.CORBA.requestRetriesDelay", "300"),
                         server, new Servant("s"));
        assertEquals("x", calc.string("echo", "x"));
        server.destroy();
        // Removing the ORB from the list stops @After from destroying it a second time.
        orbs.remove(server);
        Thread.sleep(300); // the client reads the server's CloseConnection
        long start = System.currentTimeMillis();
        try {
            calc.string("echo", "y");
            fail();
        } catch (org.omg.CORBA.COMM_FAILURE e) {
            assertEquals(CompletionStatus.COMPLETED_NO, e.completed);
        }
        // The failure must take at least 600 ms, so the retry delays have to elapse before
        // COMM_FAILURE.
        assertTrue(System.currentTimeMillis() - start >= 600);
    }

    @Test
    public void idleConnectionsAreClosedPastMaxOpenConnections() throws Exception {
        // With a maximum of 1, opening the connection to b closes the idle one to a, so a's next
        // call arrives on a new connection. With 240, the first connection is kept.
        for (String max : new String[] {"240", "1"}) {
            org.omg.CORBA.ORB client = orb("com.ibm.CORBA.MaxOpenConnections", max, "com.ibm.CORBA.MinOpenConnections", "1");
            Servant a = new Servant("a");
            Calc calcA = stub(client, orb(), a), calcB = stub(client, orb(), new Servant("b"));
            assertEquals("a", calcA.string("name", ""));
            Connection first = a.conn;
            Connection toA = ((ORB) client).getTransportManager().getConnection(((ORB) client).objectToIOR(calcA));
            while (toA.isBusy()) // until its reader thread has handed over the reply
                Thread.sleep(5);
            assertEquals("b", calcB.string("name", ""));
            assertEquals("a", calcA.string("name", ""));
            assertEquals(max.equals("1"), first != a.conn);
        }
    }

    @Test
    public void serverAsksForAnotherAddressingDisposition() throws Exception {
        // The server requires addressing disposition 1, then 2. Both the plain path and the
        // locate-request path must still get their echo back.
        for (int disp = 1; disp <= 2; disp++) {
            org.omg.CORBA.ORB server = orb("com.ibm.CORBA.GIOPAddressingDisposition", "" + disp);
            Servant servant = new Servant("s");
            assertEquals("a", stub(orb(), server, servant).string("echo", "a"));
            assertEquals("b", stub(orb("com.ibm.CORBA.enableLocateRequest", "true"), server, servant).string("echo", "b"));
        }
    }

    @Test
    public void codeSets() throws Exception {
        // Both ORBs use UTF16 for wchar and UTF8 for char, so text with ü, ß, € and ☃ round-trips
        // as string and as wstring.
        String[] props = {"com.ibm.CORBA.ORBWCharDefault", "UTF16", "com.ibm.CORBA.ORBCharEncoding", "UTF8"};
        Calc calc = stub(orb(props), orb(props), new Servant("s"));
        String text = "Gr\u00fc\u00dfe \u20ac \u2603";
        assertEquals(text, calc.string("echo", text));
        InputStream in = calc.call("wecho", true, o -> { o.write_wstring(text); o.write_wchar('\u2603'); });
        assertEquals(text, in.read_wstring());
        assertEquals('\u2603', in.read_wchar());
    }
}

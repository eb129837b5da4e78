package com.ibm.rmi.corba;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class ObjectURLTest
{
    static org.omg.CORBA.ORB server, client;
    /**
     * echo is the object that resolve_str returns for "a/b", so it must be connected before any
     * corbaname lookup.
     */
    static Echo echo = new Echo("connected"), keyed = new Echo("keyed");
    static int port;

    static class Resolver implements com.ibm.CORBA.iiop.ObjectResolver {
    }

    /** echo(s) returns name + s; resolve_str("a/b") returns the connected echo, other names NotFound. */
    static class Echo extends ObjectImpl implements InvokeHandler {
        final String name;
        Echo(String name) { this.name = name; }
        public String[] _ids() { return new String[] {"IDL:test/Echo:1.0"}; }

        /**
         * The string argument is read before the operation is checked, so every operation must
         * send one. resolve_str answers only "a/b". Any other name gets a NotFound exception reply
         * with missing_node, and an unknown operation raises BAD_OPERATION with COMPLETED_NO.
         */
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            String s = in.read_string();
            OutputStream out;
            if (op.equals("echo")) {
                (out = rh.createReply()).write_string(name + s);
            } else if (op.equals("resolve_str") && s.equals("a/b")) {
                (out = rh.createReply()).write_Object(echo);
            } else if (op.equals("resolve_str")) {
                NotFoundHelper.write(out = rh.createExceptionReply(), new NotFound(NotFoundReason.missing_node, new NameComponent[0]));
            } else {
                throw new BAD_OPERATION(op, 1, CompletionStatus.COMPLETED_NO);
            }
            return out;
        }
    }

    /**
     * Any failure from _invoke becomes an AssertionError. Unlike InitialReferenceClientTest's
     * call, this one never resends after a forward.
     */
    static String call(org.omg.CORBA.Object o) {
        ObjectImpl stub = (ObjectImpl) o;
        OutputStream out = stub._request("echo", true);
        out.write_string("!");
        try {
            return stub._invoke(out).read_string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @BeforeClass
    public static void setUp() {
        Properties p = new Properties();
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        // Port 0 lets each ORB listen on a free port. The same Properties object is reused, so the
        // server gets these two entries plus the ObjectResolver added after the client was built.
        p.put("com.ibm.CORBA.ListenerPort", "0");
        client = org.omg.CORBA.ORB.init(new String[0], p);
        p.put("com.ibm.CORBA.ObjectResolver", new Resolver());
        server = org.omg.CORBA.ORB.init(new String[0], p);
        server.connect(echo);
        ((ORB) server).register(keyed, "echo-key".getBytes(), null);
        ((ORB) server).register(new Echo("naming"), "NameService".getBytes(), null);
        port = ((ORB) server).objectToIOR(echo).getProfile().getPort();
    }

    @AfterClass
    public static void tearDown() {
        client.shutdown(true);
        server.shutdown(true);
    }

    @Test
    public void stringifiedReferenceComesBackToTheSameObject() {
        String s = server.object_to_string(echo);
        org.omg.CORBA.Object o = client.string_to_object(s);
        // Compares the IORs parsed by each ORB, then the stringified forms, to show that parsing
        // and stringifying again don't change the reference.
        assertEquals(((ORB) server).objectToIOR(echo), ((ORB) client).objectToIOR(o));
        assertEquals(s, client.object_to_string(o));
        assertEquals("connected!", call(o));
    }

    @Test
    public void nilReferenceRoundTrips() {
        // A null reference is stringified as an IOR string, and that string parses back to null.
        String s = client.object_to_string(null);
        assertTrue(s.startsWith("IOR:"));
        assertNull(client.string_to_object(s));
    }

    @Test
    public void corbalocReachesRegisteredKeyAtFirstAddressThatAnswers() throws Exception {
        // %2d is the URL escape for a hyphen, so the key is echo-key.
        assertEquals("keyed!", call(client.string_to_object("corbaloc:iiop:127.0.0.1:" + port + "/echo%2dkey")));
        int dead;
        try (ServerSocket ss = new ServerSocket(0)) {
            dead = ss.getLocalPort();
        }
        // dead is a port that was just released, so nothing listens there. The URL lists it first,
        // with GIOP 1.2, and then the live port with an empty protocol and a bracketed host; the
        // call succeeds through the second address.
        assertEquals("keyed!", call(client.string_to_object(
            "corbaloc:iiop:1.2@127.0.0.1:" + dead + ",:[127.0.0.1]:" + port + "/echo-key")));
    }

    @Test
    public void corbanameResolvesThroughNamingContext() {
        // The server's NameService servant is asked resolve_str with the unescaped name a/b, and
        // returns the connected echo.
        String url = "corbaname::127.0.0.1:" + port + "#a%2Fb";
        assertEquals("connected!", call(client.string_to_object(url)));
        try {
            // The name a/bc is not found, and string_to_object reports this as BAD_PARAM with the
            // asserted minor code.
            client.string_to_object(url + "c");
            fail();
        } catch (BAD_PARAM e) {
            assertEquals(1330446346, e.minor);
        }
    }

    @Test
    public void fileUrlResolves() throws Exception {
        File f = File.createTempFile("ior", ".txt");
        f.deleteOnExit();
        // The file's content is parsed as a stringified reference; the trailing newline must be
        // tolerated.
        Files.write(f.toPath(), (server.object_to_string(echo) + "\n").getBytes());
        assertEquals("connected!", call(client.string_to_object(f.toURI().toString())));
    }

    @Test
    public void malformedStringsGiveBadParam() {
        // Malformed IOR hex, an unknown protocol, a non-numeric port, a version with no minor
        // part, a missing host, a broken escape, an unknown rir name, rir mixed with another
        // address, no scheme and a missing file: each must raise BAD_PARAM with COMPLETED_NO.
        String[] bad = {"IOR:0", "IOR:zz", "IOR:00000000000000", "corbaloc:foo:h/k", "corbaloc:iiop:h:port/k",
            "corbaloc:iiop:1@h/k", "corbaloc:iiop:/k", "corbaloc:iiop:h/%4", "corbaloc:rir:/NoSuchService",
            "corbaname:rir:,:h#x", "nonsense", "file:/no/such/file"};
        for (String s : bad) {
            try {
                client.string_to_object(s);
                fail(s);
            } catch (BAD_PARAM e) {
                assertEquals(s, CompletionStatus.COMPLETED_NO, e.completed);
            }
        }
    }
}

package com.ibm.rmi.corba;

import static com.ibm.rmi.corba.ORBPropertiesTest.init;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;

public class InitialReferenceClientTest
{
    static class Echo extends ObjectImpl implements InvokeHandler
    {
        public String[] _ids() {
            return new String[] { "IDL:test/Echo:1.0" };
        }

        /**
         * Reads one string and replies "op:s"; for example, operation echo with "b" gives
         * "echo:b".
         */
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            OutputStream out = rh.createReply();
            out.write_string(op + ":" + in.read_string());
            return out;
        }

        /**
         * Sends operation echo with one string and returns the reply string. A RemarshalException
         * means the request was forwarded, so the loop marshals and sends it again. The finally
         * releases the reply after every attempt, whether the attempt returned or was forwarded.
         */
        static String call(org.omg.CORBA.Object obj, String s) throws Exception {
            ObjectImpl o = (ObjectImpl) obj;
            while (true) {
                InputStream in = null;
                try {
                    OutputStream out = o._request("echo", true);
                    out.write_string(s);
                    in = o._invoke(out);
                    return in.read_string();
                } catch (RemarshalException e) { // forwarded: send again
                } finally {
                    o._releaseReply(in);
                }
            }
        }
    }

    /**
     * Binding port 0 makes the OS pick a free port. The socket is then closed so that an ORB can
     * listen on that port.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The ORB's own references and -ORBInitRef names (arguments before properties). */
    @Test
    public void localInitialReferences() throws Exception {
        String port = String.valueOf(freePort());
        // Svc is defined both by the -ORBInitRef argument, pointing at port, and by the ORBInitRef
        // property, pointing at port 1. The comparison below shows that the argument's URL wins.
        // The ORBInitRef.Other property form adds a second name.
        ORB orb = init(new String[] { "-ORBInitRef", "Svc=corbaloc:iiop:127.0.0.1:" + port + "/Svc" },
                       "com.ibm.CORBA.BootstrapHost", "127.0.0.1",
                       "com.ibm.CORBA.BootstrapPort", port,
                       "org.omg.CORBA.ORBInitRef", "Svc=corbaloc:iiop:127.0.0.1:1/Other",
                       "org.omg.CORBA.ORBInitRef.Other", "corbaloc:iiop:127.0.0.1:" + port + "/Other");
        List names = Arrays.asList(orb.list_initial_services());
        assertTrue(names.toString(), names.containsAll(Arrays.asList(
            "RootPOA", "POACurrent", "DynAnyFactory", "CodecFactory", "PICurrent", "Svc", "Other")));
        assertTrue(orb.resolve_initial_references("RootPOA") instanceof org.omg.PortableServer.POA);
        assertEquals(orb.object_to_string(orb.string_to_object("corbaloc:iiop:127.0.0.1:" + port + "/Svc")),
                     orb.object_to_string(orb.resolve_initial_references("Svc")));
        // Registering a name the ORB already holds, such as RootPOA, gives InvalidName.
        try {
            orb.register_initial_reference("RootPOA", new Echo());
            fail();
        } catch (InvalidName e) { }
        orb.destroy();
    }

    /** A name registered in ORB A resolves from ORB B through A's bootstrap port, from a file, and by corbaloc. */
    @Test
    public void referencesFromAnotherORB() throws Exception {
        String port = String.valueOf(freePort());
        // ListenerPort and BootstrapPort share one port, so other ORBs reach A's bootstrap service
        // and A's objects at the same address.
        ORB a = init(null, "com.ibm.CORBA.ListenerPort", port, "com.ibm.CORBA.BootstrapPort", port);
        Echo echo = new Echo();
        a.connect(echo);
        // register_initial_reference makes EchoService visible through the bootstrap port.
        // publishINSService makes EchoINS reachable as a corbaloc object key.
        a.register_initial_reference("EchoService", echo);
        a.publishINSService("EchoINS", echo);
        // B knows A only through BootstrapHost and BootstrapPort. Its resolve and list calls are
        // answered by A, and a name A lacks gives InvalidName.
        ORB b = init(null, "com.ibm.CORBA.BootstrapHost", "127.0.0.1", "com.ibm.CORBA.BootstrapPort", port);
        assertEquals("echo:b", Echo.call(b.resolve_initial_references("EchoService"), "b"));
        assertTrue(Arrays.asList(b.list_initial_services()).contains("EchoService"));
        try {
            b.resolve_initial_references("NoSuchService");
            fail();
        } catch (InvalidName e) { }
        assertEquals("echo:ins", Echo.call(b.string_to_object("corbaloc:iiop:127.0.0.1:" + port + "/EchoINS"), "ins"));

        // The file holds lines of the form name=stringified IOR. ORB C reads it from
        // InitialReferencesURL with SINOClient set to false and resolves FileEcho from it.
        File refs = File.createTempFile("initrefs", ".properties");
        Files.write(refs.toPath(), ("FileEcho=" + a.object_to_string(echo)).getBytes());
        ORB c = init(null, "com.ibm.CORBA.SINOClient", "false",
                     "com.ibm.CORBA.InitialReferencesURL", refs.toURI().toURL().toString());
        assertEquals("echo:c", Echo.call(c.resolve_initial_references("FileEcho"), "c"));
        a.destroy();
        b.destroy();
        c.destroy();
    }
}

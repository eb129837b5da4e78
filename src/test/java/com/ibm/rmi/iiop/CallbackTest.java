/*
 * Tests client callbacks: a client ORB with no listener but with callbacks enabled exports its own
 * object. The server then calls that object over the connection the client opened. hello sends a
 * two-way request carrying one string, and Servant plays both roles: it records hellos on the
 * client and calls back on "register" on the server. The test also checks that the callbacks
 * arrive on the client's outgoing connection, that the client advertises port 0, and that a
 * disconnected callback object raises OBJECT_NOT_EXIST.
 */
package com.ibm.rmi.iiop;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/** A client without a listener passes its own object to a server, which calls it back over the client's connection. */
public class CallbackTest
{
    static final String[] IDS = {"IDL:test/Callback:1.0"};

    /**
     * The reply is released once read. ApplicationException and RemarshalException are turned into
     * AssertionError, since Servant never raises a user exception.
     */
    static void hello(ObjectImpl target, String s) {
        try {
            OutputStream out = target._request("hello", true);
            out.write_string(s);
            target._releaseReply(target._invoke(out));
        } catch (org.omg.CORBA.portable.ApplicationException | org.omg.CORBA.portable.RemarshalException e) {
            throw new AssertionError(e);
        }
    }

    /** "hello"(s) on the client records s and the connection it came on; "register"(cb) on the server calls cb and keeps it. */
    public static class Servant extends ObjectImpl implements InvokeHandler {
        final List<String> heard = new CopyOnWriteArrayList<>();
        final List<Connection> conns = new CopyOnWriteArrayList<>();
        volatile ObjectImpl cb;
        public String[] _ids() { return IDS; }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            if (op.equals("hello")) {
                heard.add(in.read_string());
                conns.add(((ServerRequestImpl) in).getConnection());
            } else {
                // The callback runs before the reply is created, so the client serves "during"
                // while still waiting for its own "register" reply.
                cb = (ObjectImpl) in.read_Object();
                hello(cb, "during");
            }
            return rh.createReply();
        }
    }

    private static org.omg.CORBA.ORB orb(String... props) {
        Properties p = new Properties();
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        for (int i = 0; i < props.length; i += 2)
            p.put(props[i], props[i + 1]);
        return org.omg.CORBA.ORB.init(new String[0], p);
    }

    @Test
    public void serverCallsBackOverTheClientsConnection() throws Exception {
        org.omg.CORBA.ORB server = orb("com.ibm.CORBA.ListenerPort", "0");
        org.omg.CORBA.ORB client = orb("com.ibm.CORBA.enableClientCallbacks", "true");
        try {
            Servant onServer = new Servant(), onClient = new Servant();
            server.connect(onServer);
            client.connect(onClient);
            assertTrue(((com.ibm.CORBA.iiop.ClientDelegate) onClient._get_delegate()).isClientCallback());
            // A reference turned into a string and back on the client still hashes the same as the
            // original.
            assertEquals(onClient._hash(1000), ((ObjectImpl) client.string_to_object(client.object_to_string(onClient)))._hash(1000));

            ObjectImpl stub = (ObjectImpl) client.string_to_object(server.object_to_string(onServer));
            OutputStream out = stub._request("register", true);
            out.write_Object(onClient);
            stub._releaseReply(stub._invoke(out));
            hello(onServer.cb, "after");

            assertEquals(List.of("during", "after"), onClient.heard);
            // A request that is only created, never sent, exposes the connection the client uses
            // to reach the server. Every hello must have arrived on that same outgoing connection,
            // which is not a server-side one.
            Connection used = ((ClientRequestImpl) stub._request("x", true)).getConnection();
            for (Connection c : onClient.conns)
                assertSame(used, c);
            assertFalse(used.isServer);
            assertEquals(0, ((ORB) client).getTransportManager().getServerIIOPProfile().getPort());

            // Once disconnected on the client, the server's stored callback reference fails with
            // OBJECT_NOT_EXIST.
            client.disconnect(onClient);
            try {
                hello(onServer.cb, "gone");
                fail();
            } catch (org.omg.CORBA.OBJECT_NOT_EXIST e) {
            }
        } finally {
            client.destroy();
            server.destroy();
        }
    }
}

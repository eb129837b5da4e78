/*
 * Traces request interceptors across four ORBs built in setUp; Init reads each ORB's arguments to
 * add the client interceptor CI, the server interceptor SI, or both. CI copies the caller's
 * PICurrent slot into service context 77 and SI logs it. Every interception point appends to the
 * shared static log, which each test clears before a call and compares afterwards. call() uses a
 * co-located direct invocation when the stub offers one and the stream request path otherwise, and
 * forwardTo makes SI redirect exactly one request. The ORBs and statics are shared by all tests,
 * so a test that changes a slot restores it.
 */
package com.ibm.rmi.pi;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.*;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.*;

public class PIRequestTest
{
    /**
     * Shared by interceptors on every ORB, so one list shows the client and server points of a
     * call in the order they ran.
     */
    static final List<String> log = new ArrayList<String>();
    static int slot;
    /**
     * Read and cleared by SI on the server's dispatch thread, hence volatile; a non-null value
     * redirects only the next request to arrive.
     */
    static volatile org.omg.CORBA.Object forwardTo;
    static ORB client, server, local, noLocal;

    /** Sends the request's slot as service context 77; logs the points. */
    static class CI extends LocalObject implements ClientRequestInterceptor
    {
        public String name() { return "CI"; }
        public void destroy() { }
        public void send_request(ClientRequestInfo ri) {
            // reply_status is not yet valid in send_request and must throw BAD_INV_ORDER; if it
            // returns instead, the extra log line breaks every log assertion.
            try {
                ri.reply_status();
                log.add("reply_status allowed");
            } catch (BAD_INV_ORDER e) {
            }
            try {
                Any a = ri.get_slot(slot);
                // Sends the slot's string, or "-" when the slot holds none, e.g. an unset slot of
                // kind tk_null.
                String s = a.type().kind() == org.omg.CORBA.TCKind.tk_string ? a.extract_string() : "-";
                ri.add_request_service_context(new ServiceContext(77, s.getBytes()), false);
            } catch (InvalidSlot e) {
                throw new AssertionError(e);
            }
            log.add("send_request " + ri.operation());
        }
        public void send_poll(ClientRequestInfo ri) { }
        public void receive_reply(ClientRequestInfo ri) { log.add("receive_reply"); }
        public void receive_exception(ClientRequestInfo ri) { log.add("receive_exception " + ri.received_exception_id()); }
        public void receive_other(ClientRequestInfo ri) { log.add("receive_other " + ri.reply_status()); }
    }

    /** Reads service context 77, forwards once to forwardTo. */
    static class SI extends LocalObject implements ServerRequestInterceptor
    {
        public String name() { return "SI"; }
        public void destroy() { }
        public void receive_request_service_contexts(ServerRequestInfo ri) throws ForwardRequest {
            log.add("ctx " + new String(ri.get_request_service_context(77).context_data));
            // Taking and clearing the target before throwing makes the forward happen once; the
            // redirected request passes SI again and finds null.
            org.omg.CORBA.Object to = forwardTo;
            forwardTo = null;
            if (to != null)
                throw new ForwardRequest(to);
        }
        /**
         * Logs the interface id of the servant the request reached.
         */
        public void receive_request(ServerRequestInfo ri) { log.add("receive_request " + ri.target_most_derived_interface()); }
        public void send_reply(ServerRequestInfo ri) { log.add("send_reply"); }
        public void send_exception(ServerRequestInfo ri) { log.add("send_exception"); }
        public void send_other(ServerRequestInfo ri) { }
    }

    /** Adds CI when the ORB arguments name "c", SI when they name "s". */
    public static class Init extends LocalObject implements ORBInitializer
    {
        public void pre_init(ORBInitInfo info) {
            List<String> args = Arrays.asList(info.arguments());
            try {
                if (args.contains("c"))
                    info.add_client_request_interceptor(new CI());
                if (args.contains("s"))
                    info.add_server_request_interceptor(new SI());
            } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName e) {
                throw new AssertionError(e);
            }
            // Runs for every ORB, so slot ends up holding the id from the ORB initialised last.
            slot = info.allocate_slot_id();
        }
        public void post_init(ORBInitInfo info) { }
    }

    /** Answers echo with its name and argument, fail with user exception IDL:test/Oops:1.0. */
    public static class Echo extends ObjectImpl implements InvokeHandler
    {
        final String name;
        Echo(String name) { this.name = name; }
        public String[] _ids() { return new String[] {"IDL:test/Echo:1.0"}; }
        public String echo(String s) { return name + ":" + s; }
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // fail gets an exception reply whose body is just the repository id, which the client
            // raises as an ApplicationException with that id; its argument is never read.
            OutputStream out = op.equals("fail") ? rh.createExceptionReply() : rh.createReply();
            out.write_string(op.equals("fail") ? "IDL:test/Oops:1.0" : echo(in.read_string()));
            return out;
        }
    }

    static ORB orb(String[] args, boolean noLocal) {
        Properties p = new Properties();
        p.setProperty("com.ibm.CORBA.ListenerPort", "0");
        p.setProperty("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + Init.class.getName(), "");
        // True turns interceptors off for co-located calls on that ORB.
        p.setProperty("com.ibm.CORBA.NoLocalInterceptors", String.valueOf(noLocal));
        return ORB.init(args, p);
    }

    @BeforeClass
    public static void setUp() {
        // client has only CI and server only SI; local and noLocal have both, differing only in
        // NoLocalInterceptors.
        client = orb(new String[] {"c"}, false);
        server = orb(new String[] {"s"}, false);
        local = orb(new String[] {"c", "s"}, false);
        noLocal = orb(new String[] {"c", "s"}, true);
    }

    @AfterClass
    public static void tearDown() {
        for (ORB o : new ORB[] {client, server, local, noLocal})
            o.destroy();
    }

    static ObjectImpl ref(ORB from, ORB to, Echo servant) {
        // Exports the servant on to and resolves its stringified IOR in from; with the same ORB on
        // both sides the stub is co-located.
        to.connect(servant);
        return (ObjectImpl) from.string_to_object(to.object_to_string(servant));
    }

    static String call(ObjectImpl stub, String op) throws ApplicationException {
        // For a co-located stub, _servant_preinvoke may hand back the servant for a direct call,
        // and _servant_postinvoke must follow it in finally; null falls through to the stream
        // path.
        if (stub._is_local()) {
            ServantObject so = stub._servant_preinvoke(op, Echo.class);
            if (so != null)
                try {
                    return ((Echo) so.servant).echo("x");
                } finally {
                    stub._servant_postinvoke(so);
                }
        }
        // Retries with a freshly marshalled request whenever the ORB raises RemarshalException.
        while (true)
            try {
                OutputStream out = stub._request(op, true);
                out.write_string("x");
                return stub._invoke(out).read_string();
            } catch (RemarshalException e) {
            }
    }

    @Test
    public void remoteCallCarriesSlotAsServiceContext() throws Exception {
        ObjectImpl stub = ref(client, server, new Echo("a"));
        Current pic = (Current) client.resolve_initial_references("PICurrent");
        Any a = client.create_any();
        a.insert_string("slot1");
        // The slot is set on the client ORB's PICurrent, so CI sends slot1 and SI logs it.
        pic.set_slot(slot, a);
        log.clear();
        assertEquals("a:x", call(stub, "echo"));
        assertEquals("[send_request echo, ctx slot1, receive_request IDL:test/Echo:1.0, send_reply, receive_reply]",
            log.toString());
        // An empty string becomes empty context data; the call must still succeed.
        a.insert_string("");
        pic.set_slot(slot, a);
        assertEquals("a:x", call(stub, "echo"));
        // Replaces the slot with an empty Any so later tests on client send "-".
        pic.set_slot(slot, client.create_any());
    }

    @Test
    public void userExceptionIdReachesReceiveException() throws Exception {
        ObjectImpl stub = ref(client, server, new Echo("a"));
        log.clear();
        try {
            call(stub, "fail");
            fail();
        } catch (ApplicationException e) {
            assertEquals("IDL:test/Oops:1.0", e.getId());
        }
        // The server logs send_exception and the client receives the user exception's repository
        // id.
        assertEquals("[send_request fail, ctx -, receive_request IDL:test/Echo:1.0, send_exception, "
            + "receive_exception IDL:test/Oops:1.0]", log.toString());
    }

    @Test
    public void serverForwardRequestSendsCallToOtherObject() throws Exception {
        Echo b = new Echo("b");
        server.connect(b);
        // The next request to reach the server is redirected to b, so the call on a's stub answers
        // b:x and the client logs receive_other with reply status 3, LOCATION_FORWARD.
        forwardTo = b;
        ObjectImpl stub = ref(client, server, new Echo("a"));
        log.clear();
        assertEquals("b:x", call(stub, "echo"));
        assertTrue(log.toString(), log.contains("receive_other 3"));
    }

    @Test
    public void localCallsPassInterceptorsUnlessDisabled() throws Exception {
        ObjectImpl stub = ref(local, local, new Echo("l"));
        assertTrue(stub._is_local());
        log.clear();
        assertEquals("l:x", call(stub, "echo"));
        // A co-located call still passes all five points; ctx is "-" because no slot was set on
        // local.
        assertEquals("[send_request echo, ctx -, receive_request IDL:test/Echo:1.0, send_reply, receive_reply]",
            log.toString());
        stub = ref(noLocal, noLocal, new Echo("n"));
        log.clear();
        assertEquals("n:x", call(stub, "echo"));
        // With NoLocalInterceptors true, a co-located call logs nothing.
        assertEquals("[]", log.toString());
    }
}

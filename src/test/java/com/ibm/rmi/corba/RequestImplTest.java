/*
 * Tests the ORB's dynamic invocation interface, where a client ORB builds Request objects against
 * servants in a server ORB. Setup starts two ORBs on loopback and exposes the same Calc operations
 * three ways: through a stream-based InvokeHandler, an ORB-connected dynamic skeleton and a
 * RootPOA dynamic skeleton. The static ORBs, targets, gate and notes are shared by every test and
 * by the servants. The calc, fail and unknown-operation tests loop over all targets. The deferred,
 * multiple-deferred and oneway tests use only the stream target, and the gate latch decides when a
 * "hold" call may reply.
 */
package com.ibm.rmi.corba;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class RequestImplTest
{
    /**
     * Repository id that both Calc and serve write at the head of a "fail" exception reply; oops()
     * builds the matching exception TypeCode around it.
     */
    static final String OOPS = "IDL:test/Oops:1.0";
    static ORB server, client;
    static org.omg.CORBA.Object target;
    /** Calc through its InvokeHandler, and as dynamic skeletons: joined by connect and on the RootPOA from the client, joined by connect in its own ORB. */
    static org.omg.CORBA.Object[] targets;
    /**
     * Volatile because tests swap in a new latch while servant threads read it. A count of 0 lets
     * "hold" reply at once unless a test has armed it.
     */
    static volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Oneway "note" calls put their argument here, because send_oneway gives the caller no reply
     * to check.
     */
    static final BlockingQueue<Integer> notes = new LinkedBlockingQueue<Integer>();

    /** calc(in a, out b, inout c) returns a+c: b = 2a, c += a; hold(in a) waits for gate, returns a. */
    static class Calc extends ObjectImpl implements InvokeHandler {
        public String[] _ids() { return new String[] { "IDL:test/Calc:1.0" }; }

        /**
         * The first long is read before dispatch, so every operation, including an unknown one,
         * expects one in argument. For calc with a=5 and c=10, the reply is the result 15, then
         * out b=10, then inout c=15, in that order.
         */
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            int a = in.read_long();
            if (op.equals("calc")) {
                int c = in.read_long();
                OutputStream out = rh.createReply();
                out.write_long(a + c);
                out.write_long(2 * a);
                out.write_long(c + a);
                return out;
            }
            if (op.equals("hold")) {
                try {
                    // The 20-second bound means a held call still replies if a test never opens
                    // the gate.
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                OutputStream out = rh.createReply();
                out.write_long(a);
                return out;
            }
            if (op.equals("note")) {
                notes.add(a);
                return rh.createReply();
            }
            if (op.equals("fail")) {
                // The exception body is the id followed by one long, the same layout as the
                // single-member exception TypeCode from oops().
                OutputStream out = rh.createExceptionReply();
                out.write_string(OOPS);
                out.write_long(a);
                return out;
            }
            // An unknown operation raises a system exception with minor 7 and COMPLETED_NO, which
            // the unlisted-exception test checks on every target.
            throw new BAD_OPERATION(op, 7, CompletionStatus.COMPLETED_NO);
        }
    }

    /** Calc's operations through a ServerRequest; the result is set before the inout value changes. */
    static void serve(ServerRequest r) {
        // The list is built with its type codes already set, because r.arguments fills these
        // values from the incoming request and needs to know what to read.
        NVList args = server.create_list(0);
        Any a = args.add(ARG_IN.value).value();
        a.type(tcLong());
        if (!r.operation().equals("calc")) {
            r.arguments(args);
            // "fail" answers with an Oops exception carrying a's value. Any other operation gets
            // an exception Any shaped like BAD_OPERATION with minor 7 and COMPLETED_NO, so the DSI
            // targets report the same error as Calc.
            r.set_exception(r.operation().equals("fail") ? except(oops(), OOPS, a.extract_long())
                : except(client.create_exception_tc("IDL:omg.org/CORBA/BAD_OPERATION:1.0", "BAD_OPERATION", new StructMember[] {
                    new StructMember("minor", tcLong(), null), new StructMember("completed", tcLong(), null)}),
                    "IDL:omg.org/CORBA/BAD_OPERATION:1.0", 7, CompletionStatus._COMPLETED_NO));
            return;
        }
        Any b = args.add(ARG_OUT.value).value(), c = args.add(ARG_INOUT.value).value();
        b.type(tcLong());
        c.type(tcLong());
        r.arguments(args);
        // b becomes 2a. The result is taken before the next line overwrites c, so a=5 and c=10
        // give 15; swapping the two steps would return 20.
        b.insert_long(2 * a.extract_long());
        r.set_result(any(a.extract_long() + c.extract_long()));
        c.insert_long(c.extract_long() + a.extract_long());
    }

    /**
     * Old-style dynamic skeleton, made reachable by ORB.connect instead of a POA.
     */
    static class DsiCalc extends org.omg.CORBA.DynamicImplementation {
        public String[] _ids() { return new String[] { "IDL:test/Calc:1.0" }; }
        public void invoke(ServerRequest r) { serve(r); }
    }

    /**
     * POA-based dynamic skeleton; servant_to_reference on the RootPOA activates it and returns its
     * reference.
     */
    static class PoaDsiCalc extends org.omg.PortableServer.DynamicImplementation {
        public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid) { return new String[] { "IDL:test/Calc:1.0" }; }
        public void invoke(ServerRequest r) { serve(r); }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Properties p = new Properties();
        // A loopback host and port 0 make the server listen on any free port.
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        server = ORB.init(new String[0], p);
        Calc calc = new Calc();
        server.connect(calc);
        String ior = server.object_to_string(calc);
        // A second ORB turns the IOR into a remote stub, which the next assertion confirms is not
        // local.
        client = ORB.init(new String[0], p);
        target = client.string_to_object(ior);
        assertFalse(((ObjectImpl) target)._is_local());
        DsiCalc dsi = new DsiCalc();
        server.connect(dsi);
        org.omg.PortableServer.POA poa = (org.omg.PortableServer.POA) server.resolve_initial_references("RootPOA");
        // The RootPOA dispatches requests to PoaDsiCalc only once its manager is active.
        poa.the_POAManager().activate();
        targets = new org.omg.CORBA.Object[] { target, client.string_to_object(server.object_to_string(dsi)),
            client.string_to_object(server.object_to_string(poa.servant_to_reference(new PoaDsiCalc()))), dsi };
    }

    @AfterClass
    public static void tearDown() {
        // Shutting down with wait set to true lets in-flight requests finish before each ORB
        // stops.
        client.shutdown(true);
        server.shutdown(true);
    }

    static TypeCode tcLong() {
        return client.get_primitive_tc(TCKind.tk_long);
    }

    /**
     * Builds a "hold" request on the stream target. The long return type is declared so that
     * return_value can be extracted after the reply.
     */
    static Request hold(int a) {
        Request r = target._request("hold");
        r.add_in_arg().insert_long(a);
        r.set_return_type(tcLong());
        return r;
    }

    @Test
    public void invokeReturnsResultOutAndInoutValues() throws Exception {
        // This loop variable hides the static target, so each pass sends to one of the four
        // references.
        for (org.omg.CORBA.Object target : targets) {
            NVList args = client.create_list(0);
            args.add_value("a", any(5), ARG_IN.value);
            // The null context and an empty Any result are passed in. The "a" argument is already
            // at index 0, so b lands at index 1 and c at index 2.
            Request r = target._create_request(null, "calc", args,
                client.create_named_value("", client.create_any(), 0));
            r.add_named_out_arg("b").type(tcLong());
            r.add_named_inout_arg("c").insert_long(10);
            r.set_return_type(tcLong());
            r.invoke();
            assertNull(r.env().exception());
            // a+c = 5+10 = 15, then b = 2·5 = 10, and c = 10+5 = 15.
            assertEquals(15, r.return_value().extract_long());
            assertEquals(10, r.arguments().item(1).value().extract_long());
            assertEquals(15, r.arguments().item(2).value().extract_long());
        }
    }

    static TypeCode oops() {
        return client.create_exception_tc(OOPS, "Oops", new StructMember[] { new StructMember("code", tcLong(), null) });
    }

    /** An exception in an Any: its id, then its long members. */
    static Any except(TypeCode tc, String id, int... members) {
        // The id and the long members are written into a server stream, and read_value then
        // decodes them as an Any of the given TypeCode. The number of members passed must match
        // that TypeCode.
        OutputStream out = server.create_output_stream();
        out.write_string(id);
        for (int m : members)
            out.write_long(m);
        Any a = server.create_any();
        a.read_value(out.create_input_stream(), tc);
        return a;
    }

    @Test
    public void listedUserExceptionComesBackInEnvAsUnknownUserException() throws Exception {
        for (org.omg.CORBA.Object target : targets) {
            // Because Oops is listed in the exception list, the ORB returns the reply as an
            // UnknownUserException holding the exception in an Any, rather than as UNKNOWN.
            ExceptionList el = client.create_exception_list();
            el.add(oops());
            Request r = target._create_request(null, "fail", client.create_list(0),
                client.create_named_value("", client.create_any(), 0), el, client.create_context_list());
            r.add_in_arg().insert_long(42);
            r.invoke();
            // The cast fails the test if env holds any other exception type.
            UnknownUserException uue = (UnknownUserException) r.env().exception();
            assertTrue(uue.except.type().equal(oops()));
            // The Any's stream gives back what the servant wrote: the id first, then 42.
            InputStream in = uue.except.create_input_stream();
            assertEquals(OOPS, in.read_string());
            assertEquals(42, in.read_long());
        }
    }

    @Test
    public void unlistedUserAndSystemExceptionsGoToEnv() {
        for (org.omg.CORBA.Object target : targets) {
            // Without an exception list the same "fail" reply arrives as UNKNOWN carrying the
            // asserted minor code.
            Request r = target._request("fail");
            r.add_in_arg().insert_long(1);
            r.invoke();
            UNKNOWN u = (UNKNOWN) r.env().exception();
            assertEquals(1330446337, u.minor);
            // "nothing" matches no operation. Each servant kind still reads the one in argument
            // and answers with BAD_OPERATION minor 7.
            r = target._request("nothing");
            r.add_in_arg().insert_long(1);
            r.invoke();
            BAD_OPERATION b = (BAD_OPERATION) r.env().exception();
            assertEquals(7, b.minor);
        }
    }

    @Test
    public void sendDeferredThenGetResponse() throws Exception {
        // A count of 1 keeps "hold" blocked in the servant until countDown.
        gate = new CountDownLatch(1);
        Request r = hold(3);
        r.send_deferred();
        // The 200 ms pause gives the request time to reach the servant; the reply is still held,
        // so poll_response is false.
        Thread.sleep(200);
        assertFalse(r.poll_response());
        gate.countDown();
        // get_response blocks until the reply arrives, after which poll_response reports it ready.
        r.get_response();
        assertTrue(r.poll_response());
        assertEquals(3, r.return_value().extract_long());
    }

    @Test
    public void multipleDeferredRequestsAllComeBack() throws Exception {
        gate = new CountDownLatch(1);
        Request r1 = hold(1), r2 = hold(2);
        // Both calls are held in the servant, so nothing is ready until the gate opens. Their
        // replies may then come back in either order, which is why a set is compared.
        client.send_multiple_requests_deferred(new Request[] { r1, r2 });
        Thread.sleep(200);
        assertFalse(client.poll_next_response());
        gate.countDown();
        HashSet<Integer> got = new HashSet<Integer>();
        got.add(client.get_next_response().return_value().extract_long());
        got.add(client.get_next_response().return_value().extract_long());
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1, 2)), got);
        // Once both responses have been taken, no response is left pending.
        assertFalse(client.poll_next_response());
    }

    @Test
    public void sendOnewayReachesServant() throws Exception {
        Request r = target._request("note");
        r.add_in_arg().insert_long(99);
        r.send_oneway();
        // poll waits up to 10 s. A null result makes the equality check fail instead of hanging
        // the test.
        assertEquals(Integer.valueOf(99), notes.poll(10, TimeUnit.SECONDS));
    }

    static Any any(int v) {
        Any a = client.create_any();
        a.insert_long(v);
        return a;
    }
}

/*
 * Checks that a stub whose delegate comes from a reference to a servant of its own ORB calls that
 * servant in the caller's thread, and that it falls back to a real request once the servant is
 * disconnected. setUp starts a fresh ORB with the PMI plugin, connects the servant and zeroes the
 * request count. Each test then builds a stub with stub(). The tests read PMI.requests: zero where
 * every call stayed local, above zero once a request had to be made.
 */
package com.ibm.CORBA.iiop;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.ServantObject;

/** A stub calling a servant of its own ORB. */
public class LocalCallTest
{
    /**
     * ID is the servant's most derived id and the only one EchoStub lists; BASE appears only in
     * the servant's _ids, so _is_a(BASE) being true shows that the local check uses the servant's
     * ids.
     */
    static final String ID = "IDL:test/Echo:1.0", BASE = "IDL:test/Base:1.0";

    public interface Echo { String echo(String s); }
    /**
     * Echo2 has the same method as Echo, but Servant does not implement it, so a local call typed
     * as Echo2 cannot be handed the servant itself.
     */
    public interface Echo2 { String echo(String s); }

    public static class Servant extends ObjectImpl implements InvokeHandler, Echo {
        Thread caller;
        public String[] _ids() { return new String[] {ID, BASE}; }
        /**
         * The calling thread is recorded so the tests can check that the local call ran in the
         * test's own thread.
         */
        public String echo(String s) { caller = Thread.currentThread(); return s + "!"; }
        /**
         * Used only on the remote path: it reads the one string argument, echoes it and writes the
         * result into the reply.
         */
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            String s = echo(in.read_string());
            OutputStream out = rh.createReply();
            out.write_string(s);
            return out;
        }
    }

    /** An IDL-style stub: local calls through _servant_preinvoke, else over the wire. */
    public static class EchoStub extends ObjectImpl implements Echo {
        /**
         * Holds the object the ORB handed out in the last local call, so the tests can tell
         * whether it was the real servant or a proxy.
         */
        Object servant;
        public String[] _ids() { return new String[] {ID}; }
        /**
         * Passed to _servant_preinvoke as the expected type and used to find echo reflectively;
         * Echo2Stub overrides it to ask for Echo2.
         */
        Class type() { return Echo.class; }
        public String echo(String s) {
            ServantObject so = _servant_preinvoke("echo", type());
            // A null ServantObject means no local call is possible, so the call is marshalled and
            // sent as a request.
            if (so == null) {
                try {
                    OutputStream out = _request("echo", true);
                    out.write_string(s);
                    return _invoke(out).read_string();
                } catch (ApplicationException | RemarshalException e) {
                    throw new AssertionError(e);
                }
            }
            try {
                servant = so.servant;
                return (String) type().getMethod("echo", String.class).invoke(so.servant, s);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            } finally {
                // The finally block pairs every successful preinvoke with a postinvoke, even when
                // the reflective call throws.
                _servant_postinvoke(so);
            }
        }
    }

    public static class Echo2Stub extends EchoStub implements Echo2 {
        Class type() { return Echo2.class; }
    }

    public static class PMI implements PMIPlugin {
        static final AtomicInteger requests = new AtomicInteger();
        public void init(ORB orb) {}
        public void newRequest() { requests.incrementAndGet(); }
        public void requestCompleted() {}
    }

    org.omg.CORBA.ORB orb;
    Servant servant = new Servant();

    @Before
    public void setUp() {
        Properties p = new Properties();
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        // Registers PMI by class name as an ORB plugin; the property value is empty.
        p.put("com.ibm.CORBA.ORBPluginClass." + PMI.class.getName(), "");
        orb = org.omg.CORBA.ORB.init(new String[0], p);
        orb.connect(servant);
        // The counter is static and shared by all tests, so it is reset after ORB start and
        // connect, leaving only the test's own calls counted.
        PMI.requests.set(0);
    }

    @After
    public void tearDown() {
        orb.destroy();
    }

    <T extends ObjectImpl> T stub(T stub) {
        // Stringifying the servant's reference and parsing it back makes the ORB build a delegate
        // from its own IOR; that delegate is then given to the caller's stub instance.
        stub._set_delegate(((ObjectImpl) orb.string_to_object(orb.object_to_string(servant)))._get_delegate());
        return stub;
    }

    @Test
    public void callAndSpecialMethodsRunLocally() {
        EchoStub stub = stub(new EchoStub());
        assertTrue(stub._is_local());
        assertEquals("hi!", stub.echo("hi"));
        assertSame(servant, stub.servant);
        assertSame(Thread.currentThread(), servant.caller);
        assertTrue(stub._is_a(BASE));
        assertFalse(stub._is_a("IDL:test/Other:1.0"));
        assertFalse(stub._non_existent());
        assertNull(stub._get_interface_def());
        // _is_a, _non_existent and _get_interface_def were all answered without one request.
        assertEquals(0, PMI.requests.get());
    }

    @Test
    public void stubOfAnotherInterfaceGetsProxyServant() {
        Echo2Stub stub = stub(new Echo2Stub());
        assertEquals("yo!", stub.echo("yo"));
        // Because the servant lacks Echo2, the ORB supplies a java.lang.reflect.Proxy that
        // forwards echo to the real servant in the same thread.
        assertTrue(Proxy.isProxyClass(stub.servant.getClass()));
        assertSame(Thread.currentThread(), servant.caller);
        assertEquals(0, PMI.requests.get());
    }

    @Test
    public void disconnectedObjectIsGone() {
        EchoStub stub = stub(new EchoStub());
        assertEquals("a!", stub.echo("a"));
        orb.disconnect(servant);
        // After disconnect the stub is no longer local, so echo goes out as a request and fails
        // with OBJECT_NOT_EXIST.
        assertFalse(stub._is_local());
        try {
            stub.echo("b");
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
        assertTrue(stub._non_existent());
        assertTrue(servant._non_existent());
        assertTrue(PMI.requests.get() > 0);
    }

    @Test
    public void readObjectOfLocalIORGivesLocalStub() {
        OutputStream out = orb.create_output_stream();
        out.write_Object(servant);
        // Reading with a stub class yields an instance of that class bound to the local delegate.
        EchoStub stub = (EchoStub) ((org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream()).read_Object(EchoStub.class);
        assertTrue(stub._is_local());
        assertEquals("c!", stub.echo("c"));
        assertSame(Thread.currentThread(), servant.caller);
        for (int i = 0; i < 2; i++) {
            out = orb.create_output_stream();
            out.write_Object(servant);
            // Reading with the interface Echo, which the servant implements, returns the servant
            // itself, on both rounds.
            assertSame(servant, ((org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream()).read_Object(Echo.class));
        }
        assertEquals(0, PMI.requests.get());
    }
}

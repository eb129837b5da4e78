/*
 * Exercises the root POA of one ORB, with a second ORB acting as a remote client. The Echo
 * skeleton answers with the object id it is invoked under, read from POACurrent. EchoStub reaches
 * it either over IIOP through a stringified reference, or in-process through servant preinvoke.
 * Before each test, setUp makes fresh server and client ORBs and activates the root POA manager;
 * tearDown destroys both ORBs. The tests cover id and reference conversions, deactivation and
 * reactivation, the POA manager's hold, discard and inactive states, and the errors that the root
 * POA's policies raise.
 */
package com.ibm.rmi.poa;

import static org.junit.Assert.*;

import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.*;
import org.omg.PortableServer.*;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.*;

public class POAImplTest
{
    /**
     * The one repository id, shared by skeleton and stub so that _all_interfaces, _ids and _is_a
     * agree.
     */
    static final String[] IDS = {"IDL:test/Echo:1.0"};

    public interface EchoOperations { String oid(); }

    /** An IDL-style skeleton: the operation names the object id POACurrent gives. */
    public static class Echo extends Servant implements InvokeHandler, EchoOperations {
        /**
         * Resolved once from the server ORB, but it has a context only while a request is being
         * dispatched; outside one, get_object_id throws NoContext, as the first test checks.
         */
        final Current current;
        /**
         * Set true by EchoStub just before a colocated call and reset by _invoke on a remote
         * dispatch, so a test can tell which path served the last call; volatile because remote
         * dispatch runs on an ORB thread.
         */
        volatile boolean local;
        Echo(ORB orb) throws Exception { current = (Current) orb.resolve_initial_references("POACurrent"); }
        public String[] _all_interfaces(POA poa, byte[] oid) { return IDS; }
        /**
         * Checks that POACurrent's id and POA match the servant's own, then decodes the id as
         * ISO-8859-1, where each byte becomes one char, so it round-trips with str.
         */
        public String oid() {
            try {
                assertArrayEquals(current.get_object_id(), _object_id());
                assertSame(current.get_POA(), _poa());
                return new String(current.get_object_id(), "ISO-8859-1");
            } catch (Exception e) { throw new AssertionError(e); }
        }
        /**
         * The operation name and arguments are ignored: any request is answered with the oid
         * string.
         */
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            OutputStream out = rh.createReply();
            out.write_string(oid());
            local = false;
            return out;
        }
    }

    /** An IDL-style stub: local calls go through _servant_preinvoke. */
    public static class EchoStub extends ObjectImpl implements EchoOperations {
        /**
         * Borrowing the reference's delegate makes this stub speak for the same object through
         * that reference's ORB: the server ORB for a local stub, the client ORB for a remote one.
         */
        EchoStub(org.omg.CORBA.Object ref) { _set_delegate(((ObjectImpl) ref)._get_delegate()); }
        public String[] _ids() { return IDS; }
        public String oid() {
            if (_is_local()) {
                // A null ServantObject means the call can't be served in-process, and control
                // falls through to the remote request below.
                ServantObject so = _servant_preinvoke("oid", EchoOperations.class);
                if (so != null)
                    try {
                        ((Echo) so.servant).local = true;
                        return ((EchoOperations) so.servant).oid();
                    } finally { _servant_postinvoke(so); }
            }
            try {
                return _invoke(_request("oid", true)).read_string();
            } catch (RemarshalException e) {
                // RemarshalException asks for the request to be sent again, so the whole call is
                // repeated, including the local check.
                return oid();
            } catch (ApplicationException e) { throw new AssertionError(e); }
        }
    }

    ORB server, client;
    POA poa;

    static ORB orb() {
        Properties p = new Properties();
        // The loopback host and listener port 0 let the OS pick a free port, so two ORBs can run
        // in one JVM.
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        return ORB.init(new String[0], p);
    }

    @Before
    public void setUp() throws Exception {
        server = orb();
        client = orb();
        poa = (POA) server.resolve_initial_references("RootPOA");
        // A POA manager starts out holding requests; activating it lets them be dispatched.
        poa.the_POAManager().activate();
    }

    @After
    public void tearDown() {
        server.destroy();
        client.destroy();
    }

    EchoStub remote(org.omg.CORBA.Object ref) {
        // Going through the IOR string puts the reference in the client ORB, so calls travel over
        // IIOP, not in-process.
        return new EchoStub(client.string_to_object(server.object_to_string(ref)));
    }

    static String str(byte[] b) throws Exception { return new String(b, "ISO-8859-1"); }

    @Test
    public void servantAnswersRemoteAndLocalStubsWithItsObjectId() throws Exception {
        Echo echo = new Echo(server);
        org.omg.CORBA.Object ref = poa.servant_to_reference(echo);
        String oid = str(poa.servant_to_id(echo));
        assertEquals(oid, remote(ref).oid());
        // The remote call went through _invoke, which cleared the flag.
        assertFalse(echo.local);
        EchoStub local = new EchoStub(ref);
        assertTrue(local._is_local());
        assertEquals(oid, local.oid());
        assertTrue(echo.local);
        // For a servant that is already active, _this_object gives a reference to that same
        // activation.
        assertSame(echo, poa.reference_to_servant(echo._this_object(server)));
        assertEquals(oid, str(poa.reference_to_id(poa.id_to_reference(oid.getBytes("ISO-8859-1")))));
        assertTrue(local._is_a(IDS[0]));
        assertNull(local._get_interface_def());
        assertNull(remote(ref)._get_interface_def());
        // Here no request is being dispatched, so POACurrent has no context.
        try {
            ((Current) server.resolve_initial_references("POACurrent")).get_object_id();
            fail();
        } catch (NoContext e) {}
    }

    @Test
    public void deactivatedObjectDoesNotExist() throws Exception {
        Echo echo = new Echo(server);
        byte[] oid = "fixed".getBytes();
        // Activating under a chosen id makes references to "fixed" resolvable without the POA
        // generating an id.
        poa.activate_object_with_id(oid, echo);
        org.omg.CORBA.Object ref = poa.id_to_reference(oid);
        EchoStub remote = remote(ref), local = new EchoStub(ref);
        assertEquals("fixed", remote.oid());
        poa.deactivate_object(oid);
        for (EchoStub stub : new EchoStub[] {remote, local})
            try {
                stub.oid();
                fail();
            } catch (OBJECT_NOT_EXIST e) {}
        try {
            poa.deactivate_object(oid);
            fail();
        } catch (ObjectNotActive e) {}
        try {
            poa.reference_to_servant(ref);
            fail();
        } catch (ObjectNotActive e) {}
        // The reference carries only the POA and the id, so reactivating under the same id makes
        // the old remote stub work again.
        poa.activate_object_with_id(oid, echo);
        assertEquals("fixed", remote.oid());
    }

    @Test
    public void heldRequestRunsOnActivateThenDiscardAndDeactivate() throws Exception {
        Echo echo = new Echo(server);
        EchoStub stub = remote(poa.servant_to_reference(echo));
        POAManager m = poa.the_POAManager();
        // With false, hold_requests returns at once and does not wait for running requests; new
        // ones queue up.
        m.hold_requests(false);
        String[] got = new String[1];
        Thread t = new Thread(() -> got[0] = stub.oid());
        t.start();
        // After 500 ms the calling thread must still be blocked on its held request.
        t.join(500);
        assertTrue(t.isAlive());
        m.activate();
        t.join(5000);
        assertEquals(str(poa.servant_to_id(echo)), got[0]);
        // While discarding, requests are rejected with TRANSIENT, not queued.
        m.discard_requests(true);
        try {
            stub.oid();
            fail();
        } catch (TRANSIENT e) {}
        // Deactivation is final: calls then get OBJ_ADAPTER, and activate throws AdapterInactive.
        m.deactivate(false, true);
        try {
            stub.oid();
            fail();
        } catch (OBJ_ADAPTER e) {}
        try {
            m.activate();
            fail();
        } catch (AdapterInactive e) {}
    }

    @Test
    public void rootPolicyRulesAndUnofferedOperations() throws Exception {
        Echo echo = new Echo(server);
        byte[] oid = poa.activate_object(echo);
        try {
            // The root POA allows one id per servant, so activating the same servant again fails.
            poa.activate_object(echo);
            fail();
        } catch (ServantAlreadyActive e) {}
        try {
            poa.activate_object_with_id(oid, new Echo(server));
            fail();
        } catch (ObjectAlreadyActive e) {}
        try {
            // The root POA uses only its active object map, so servant manager and default servant
            // calls raise WrongPolicy.
            poa.get_servant_manager();
            fail();
        } catch (WrongPolicy e) {}
        try {
            poa.set_servant(echo);
            fail();
        } catch (WrongPolicy e) {}
        try {
            // Child POA creation is expected to raise NO_IMPLEMENT in this ORB.
            poa.create_POA("child", null, new org.omg.CORBA.Policy[0]);
            fail();
        } catch (NO_IMPLEMENT e) {}
        POA other = (POA) client.resolve_initial_references("RootPOA");
        try {
            // The client ORB's root POA refuses a reference made by the server's POA.
            other.reference_to_id(poa.create_reference(IDS[0]));
            fail();
        } catch (WrongAdapter e) {}
    }
}

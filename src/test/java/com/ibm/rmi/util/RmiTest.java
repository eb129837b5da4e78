/*
 * Runs RMI-IIOP round trips with RmiEchoImpl, its Tie and its stub. Every ORB comes from orb(),
 * which records it so that shutdown destroys it after the test. A test exports the impl, gets its
 * stub, connects the stub to a server ORB, and narrows a stringified copy in a client ORB. It then
 * checks equality, locality, by-value copying and exception mapping on the remote and local paths,
 * and checks that calls fail after unexport. Other tests cover fragment sizes, export and connect
 * errors, copyObjects, and the mapping of system exceptions.
 */
package com.ibm.rmi.util;

import static org.junit.Assert.*;

import java.io.*;
import java.rmi.*;
import java.rmi.server.ExportException;
import java.util.*;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;
import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.*;

/** RMI-IIOP objects exported through their Tie and called through their stub across two ORBs and in one. */
public class RmiTest
{
    private final List<ORB> orbs = new ArrayList<>();
    private final RmiEchoImpl impl = new RmiEchoImpl();

    private ORB orb() {
        return orb(new Properties());
    }

    /**
     * The given properties are changed in place: loopback host and port 0, so several ORBs can
     * coexist.
     */
    private ORB orb(Properties p) {
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        ORB orb = ORB.init(new String[0], p);
        orbs.add(orb);
        return orb;
    }

    @After
    public void shutdown() {
        for (ORB orb : orbs)
            orb.destroy();
    }

    @Test
    public void exportNarrowCallCopyAndUnexport() throws Exception {
        ORB server = orb(), client = orb();
        // Exporting pairs the impl with its Tie; the stub from toStub must be connected to an ORB
        // before remote use.
        PortableRemoteObject.exportObject(impl);
        Stub stub = (Stub) PortableRemoteObject.toStub(impl);
        stub.connect(server);
        RmiEcho remote = (RmiEcho) PortableRemoteObject.narrow(client.string_to_object(server.object_to_string(stub)), RmiEcho.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A serialized stub must be connected again on the reading side; the result must equal the
        // narrowed reference and have the same hash.
        new ObjectOutputStream(bytes).writeObject(stub);
        Stub read = (Stub) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        read.connect(client);
        assertEquals(remote, read);
        assertEquals(remote.hashCode(), read.hashCode());
        assertFalse(Util.isLocal((Stub) remote));
        assertTrue(Util.isLocal(stub));
        RmiEcho.Box box = new RmiEcho.Box();
        box.data = new GregorianCalendar(TimeZone.getTimeZone("Europe/Oslo"));
        // The same checks run through the cross-ORB stub, the deserialized stub and the colocated
        // stub.
        for (RmiEcho echo : new RmiEcho[] {remote, (RmiEcho) read, (RmiEcho) stub}) {
            box.n = 1;
            RmiEcho.Box result = echo.echo(box);
            assertEquals(2, result.n);
            assertEquals(box.data, result.data);
            // The caller's box keeps n = 1 and the result is not the object the impl holds, so
            // arguments and results are copied on the local path too.
            assertEquals(1, box.n);
            assertNotSame(result, impl.last);
            // A negative n makes the impl throw NO_PERMISSION minor 7, which reaches the caller as
            // AccessException with that detail.
            box.n = -1;
            try {
                echo.echo(box);
                fail();
            } catch (AccessException e) {
                assertEquals(7, ((NO_PERMISSION) e.detail).minor);
            }
        }
        PortableRemoteObject.unexportObject(impl);
        // After unexport, calls through the remote and colocated stubs raise
        // NoSuchObjectException.
        for (RmiEcho echo : new RmiEcho[] {remote, (RmiEcho) stub}) {
            try {
                echo.echo(box);
                fail();
            } catch (NoSuchObjectException e) {
            }
        }
        try {
            // Unexporting an object that is no longer exported fails as well.
            PortableRemoteObject.unexportObject(impl);
            fail();
        } catch (NoSuchObjectException e) {
        }
    }

    @Test
    public void largeChunkedValueAtEachFragmentSize() throws Exception {
        // Both ORBs share each fragment size, and the value is checked intact after the round
        // trip; at 64 bytes it spans many fragments.
        for (String size : new String[] {"1024", "64"}) {
            Properties p = new Properties();
            p.put("com.ibm.CORBA.FragmentSize", size);
            ORB server = orb(p), client = orb(p);
            RmiEchoImpl impl = new RmiEchoImpl();
            PortableRemoteObject.exportObject(impl);
            Stub stub = (Stub) PortableRemoteObject.toStub(impl);
            stub.connect(server);
            RmiEcho remote = (RmiEcho) PortableRemoteObject.narrow(client.string_to_object(server.object_to_string(stub)), RmiEcho.class);
            RmiEcho.Box box = new RmiEcho.Box();
            box.data = new com.ibm.rmi.io.ValueTest.Big();
            assertEquals(box.data, remote.echo(box).data);
            PortableRemoteObject.unexportObject(impl);
        }
    }

    @Test
    public void exportRulesConnectNarrowAndCopies() throws Exception {
        try {
            // There is no stub for an object that was never exported.
            PortableRemoteObject.toStub(impl);
            fail();
        } catch (NoSuchObjectException e) {
        }
        try {
            // An anonymous Remote has no Tie, so export fails; exporting impl a second time fails
            // too.
            PortableRemoteObject.exportObject(new Remote() {});
            fail();
        } catch (ExportException e) {
        }
        PortableRemoteObject.exportObject(impl);
        try {
            PortableRemoteObject.exportObject(impl);
            fail();
        } catch (ExportException e) {
        }
        Stub stub = (Stub) PortableRemoteObject.toStub(impl);
        ORB orb = orb();
        // Stringifying and parsing within one ORB gives a stub that the test expects to be local.
        RmiEcho echo = (RmiEcho) PortableRemoteObject.narrow(orb.string_to_object(orb.object_to_string(stub)), RmiEcho.class);
        assertTrue(Util.isLocal((Stub) echo));
        try {
            // Connecting to a second ORB is expected to throw RemoteException, because the stub is
            // already tied to orb.
            stub.connect(orb());
            fail();
        } catch (RemoteException e) {
        }
        try {
            // Narrowing to an interface the object does not offer throws ClassCastException.
            PortableRemoteObject.narrow(echo, java.rmi.registry.Registry.class);
            fail();
        } catch (ClassCastException e) {
        }
        RmiEchoImpl other = new RmiEchoImpl();
        PortableRemoteObject.exportObject(other);
        // connect ties other to the ORB that echo is connected to, so its stub is local there.
        PortableRemoteObject.connect(other, echo);
        assertTrue(Util.isLocal((Stub) PortableRemoteObject.toStub(other)));
        PortableRemoteObject.unexportObject(other);
        RmiEcho.Box box = new RmiEcho.Box();
        // copyObjects keeps sharing (both slots holding box get one copy), puts the stub in place
        // of the exported impl, and passes the string on equal.
        java.lang.Object[] copy = Util.copyObjects(new java.lang.Object[] {box, box, impl, "s"}, orb);
        assertSame(copy[0], copy[1]);
        assertNotSame(box, copy[0]);
        assertEquals(stub, copy[2]);
        assertEquals("s", copy[3]);
        PortableRemoteObject.unexportObject(impl);
    }

    @Test
    public void mapAndWrapExceptions() {
        RemoteException e = Util.mapSystemException(new COMM_FAILURE("", 5, CompletionStatus.COMPLETED_MAYBE));
        assertTrue(e instanceof MarshalException);
        // The message starts "CORBA", the exception name, the minor code in hex and the completion
        // status: 28 chars here.
        assertEquals("CORBA COMM_FAILURE 0x5 Maybe", e.getMessage().substring(0, 28));
        assertTrue(Util.mapSystemException(new INV_OBJREF()) instanceof NoSuchObjectException);
        // TRANSACTION_REQUIRED is expected to map to a plain RemoteException, no subclass.
        assertEquals(RemoteException.class, Util.mapSystemException(new TRANSACTION_REQUIRED()).getClass());
        assertTrue(Util.mapSystemException(new org.omg.CORBA.portable.UnknownException(new Error())) instanceof ServerError);
        // wrapException turns a RemoteException into ServerException and a checked exception into
        // UnexpectedException, and rethrows an unchecked one as it is.
        assertTrue(Util.wrapException(new RemoteException()) instanceof ServerException);
        assertTrue(Util.wrapException(new IOException()) instanceof UnexpectedException);
        try {
            Util.wrapException(new IllegalStateException());
            fail();
        } catch (IllegalStateException x) {
        }
    }
}

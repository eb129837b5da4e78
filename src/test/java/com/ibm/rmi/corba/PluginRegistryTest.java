/*
 * Checks that plugin classes named by com.ibm.CORBA.ORBPluginClass.<class> properties are loaded
 * into the ORB and take effect, and that the default thread pool keeps to its maximum size.
 * CountingPMI and CountingPool count calls, RefusingContainer refuses value factory registration,
 * and ForwardingLSD answers every lookup with one fixed IOR. The tests drive real echo calls
 * through InitialReferenceClientTest.Echo to see the plugins act.
 */
package com.ibm.rmi.corba;

import static com.ibm.rmi.corba.ORBPropertiesTest.init;
import static com.ibm.rmi.corba.InitialReferenceClientTest.freePort;
import static org.junit.Assert.*;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.J2EEContainerPlugin;
import com.ibm.CORBA.iiop.LSDPlugin;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.ThreadPoolImpl;
import com.ibm.rmi.corba.InitialReferenceClientTest.Echo;
import com.ibm.rmi.iiop.WorkUnitImpl;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.omg.CORBA.NO_PERMISSION;

public class PluginRegistryTest
{
    public static class CountingPMI implements PMIPlugin
    {
        com.ibm.CORBA.iiop.ORB orb;
        /**
         * volatile so that the test thread sees counts made on the ORB's threads; the test only
         * checks that the count is positive.
         */
        volatile int requests;
        public void init(com.ibm.CORBA.iiop.ORB orb) { this.orb = orb; }
        public void newRequest() { requests++; }
        public void requestCompleted() { }
    }

    public static class RefusingContainer implements J2EEContainerPlugin
    {
        public void init(com.ibm.CORBA.iiop.ORB orb) { }
        public void checkRegister_value_factory(String id) { throw new NO_PERMISSION(id); }
        public void checkUnregister_value_factory(String id) { }
    }

    public static class ForwardingLSD implements LSDPlugin
    {
        /**
         * Static because the ORB creates the plugin itself; the test sets it before building the
         * ORB that loads this class.
         */
        static IOR target;
        public void init(com.ibm.CORBA.iiop.ORB orb) { }
        /**
         * Every key, host and port get the same IOR, so a corbaloc URL with any key, such as /Any,
         * ends at the server's echo.
         */
        public IOR getDirectIOR(byte[] key, String host, int port) { return target; }
    }

    public static class CountingPool extends ThreadPoolImpl
    {
        volatile int started;
        /**
         * Counts each work unit, then lets ThreadPoolImpl run it as usual.
         */
        public void startWorkerThread(WorkUnitImpl work) {
            started++;
            super.startWorkerThread(work);
        }
    }

    /** Plugins named in the properties are loaded, initialised and used (PMI, J2EE, LSD, ThreadPool); a bad name is skipped. */
    @Test
    public void pluginsNamedInThePropertiesAreUsed() throws Exception {
        String p = "com.ibm.CORBA.ORBPluginClass.";
        // The property values are empty; only the class name after the prefix matters.
        // no.such.Plugin fails to load and is skipped, which leaves three plugins.
        ORB server = init(null, p + CountingPMI.class.getName(), "", p + RefusingContainer.class.getName(), "",
            p + CountingPool.class.getName(), "", p + "no.such.Plugin", "");
        // A plugin can be looked up by the interface it implements or by its own class name. The
        // pool plugin is also what getThreadPool returns.
        CountingPMI pmi = (CountingPMI) server.getPlugin("com.ibm.CORBA.iiop.PMIPlugin");
        assertSame(server, pmi.orb);
        assertSame(pmi, server.getPlugin(CountingPMI.class.getName()));
        assertEquals(3, server.getPlugins().length);
        CountingPool pool = (CountingPool) server.getThreadPool();
        assertSame(pool, server.getPlugin("com.ibm.CORBA.iiop.ThreadPool"));
        try {
            // RefusingContainer's check throws NO_PERMISSION, and register_value_factory passes it
            // on to the caller.
            server.register_value_factory("IDL:test/V:1.0", in -> null);
            fail();
        } catch (NO_PERMISSION e) { }

        Echo echo = new Echo();
        server.connect(echo);
        ORB client = init(null);
        assertEquals("echo:x", Echo.call(client.string_to_object(server.object_to_string(echo)), "x"));
        // The echo call went through the server, so the PMI counter and the pool's worker count
        // both grew. The client ORB, built without plugins, has no PMI plugin.
        assertTrue(pmi.requests > 0);
        assertTrue(pool.started > 0);
        assertNull(client.getPlugin("com.ibm.CORBA.iiop.PMIPlugin"));

        String port = String.valueOf(freePort());
        ForwardingLSD.target = server.objectToIOR(echo);
        // This ORB listens on port and loads ForwardingLSD, so the corbaloc request sent to it is
        // forwarded to the server's echo, and Echo.call resends it there.
        ORB lsd = init(null, "com.ibm.CORBA.ListenerPort", port, p + ForwardingLSD.class.getName(), "");
        assertEquals("echo:y", Echo.call(client.string_to_object("corbaloc:iiop:127.0.0.1:" + port + "/Any"), "y"));
        lsd.destroy();
        client.destroy();
        server.destroy();
    }

    /** A full pool that may not grow makes work wait for a free worker; a growable one starts another. */
    @Test
    public void defaultThreadPoolKeepsToItsMaximumUnlessGrowable() throws Exception {
        // The pool's maximum is 1. If it is not growable, the two work units run one after the
        // other; if it is growable, a second worker starts and the two overlap.
        assertEquals(1, maxConcurrent("false"));
        assertEquals(2, maxConcurrent("true"));
    }

    private static int maxConcurrent(String growable) throws Exception {
        ORB orb = init(null, "com.ibm.CORBA.ThreadPool.MaximumSize", "1", "com.ibm.CORBA.ThreadPool.IsGrowable", growable);
        final AtomicInteger running = new AtomicInteger(), max = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            // Each unit records the highest number of units running at the same time, then waits
            // 0.3 s (300000000 ns) so that two units with their own threads would overlap.
            orb.getThreadPool().startWorkerThread(new WorkUnitImpl(null, null, null) {
                public void run() {
                    max.accumulateAndGet(running.incrementAndGet(), Math::max);
                    LockSupport.parkNanos(300000000L);
                    running.decrementAndGet();
                    done.countDown();
                }
            });
        }
        // Both units must finish within 5 seconds before the maximum is read.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        orb.destroy();
        return max.get();
    }
}

package com.ibm.rmi.corba;

import static org.junit.Assert.*;

import com.ibm.rmi.util.SourcedProperties;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class ORBPropertiesTest
{
    static ORB init(String[] args, String... keyValues) {
        Properties props = new Properties();
        props.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        // keyValues is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) props.put(keyValues[i], keyValues[i + 1]);
        return (ORB) org.omg.CORBA.ORB.init(args, props);
    }

    /** orb.properties in user.home, system properties, ORB.init properties, -ORB arguments: the later wins. */
    @Test
    public void propertiesFromEverySourceKeepTheLatestWithItsSource() throws Exception {
        // The file sets all three timeouts. System properties override RequestTimeout and
        // FragmentTimeout, the init properties override RequestTimeout again, and
        // -ORBRequestTimeout overrides it last. As a result, ConnectTimeout keeps the file's 3,
        // FragmentTimeout gets the system value and RequestTimeout gets the argument's 9.
        File file = new File(Files.createTempDirectory("orbhome").toFile(), "orb.properties");
        try (FileWriter w = new FileWriter(file)) {
            w.write("com.ibm.CORBA.ConnectTimeout=3\ncom.ibm.CORBA.RequestTimeout=1\ncom.ibm.CORBA.FragmentTimeout=2\n");
        }
        String home = System.getProperty("user.home");
        System.setProperty("user.home", file.getParent());
        System.setProperty("com.ibm.CORBA.RequestTimeout", "5");
        System.setProperty("com.ibm.CORBA.FragmentTimeout", "6");
        ORB orb;
        try {
            orb = init(new String[] { "-ORBRequestTimeout", "9" }, "com.ibm.CORBA.RequestTimeout", "7");
        } finally {
            // user.home and the two system properties are restored in the finally, even if init
            // throws, so later tests in the same JVM don't see them.
            System.setProperty("user.home", home);
            System.clearProperty("com.ibm.CORBA.RequestTimeout");
            System.clearProperty("com.ibm.CORBA.FragmentTimeout");
        }
        SourcedProperties props = (SourcedProperties) orb.propList;
        assertEquals("3", orb.getProperty("com.ibm.CORBA.ConnectTimeout"));
        assertEquals("File: " + file.getPath(), props.getSource("com.ibm.CORBA.ConnectTimeout"));
        assertEquals("System properties", props.getSource("com.ibm.CORBA.FragmentTimeout"));
        assertEquals("Command line args", props.getSource("com.ibm.CORBA.RequestTimeout"));
        // The property is given in seconds and the getter returns milliseconds, so 9 gives 9000.
        assertEquals(9000, orb.getRequestTimeout());
        assertEquals("Default (no value specified)", props.getSource("com.ibm.CORBA.BootstrapPort"));
        // setProperty returns true for a known name and changes the value at once; for an unknown
        // name it returns false.
        assertTrue(orb.setProperty("com.ibm.CORBA.ConnectTimeout", "4"));
        assertEquals("4", orb.getProperty("com.ibm.CORBA.ConnectTimeout"));
        assertFalse(orb.setProperty("no.such.Property", "1"));
        orb.destroy();
    }

    @Test
    public void deprecatedNamesMapAndBadValuesFallBack() {
        // ORBInitialPort is an older name that maps to BootstrapPort. Each other value is replaced
        // by the getter's fallback: MaxGIOPMinor 0 reads as 2, 50 retries as 10, a pool maximum of
        // 0 as Integer.MAX_VALUE, a minimum of -2 as 1, and fragment size 100 as 96.
        ORB orb = init(null, "org.omg.CORBA.ORBInitialPort", "1050", "com.ibm.CORBA.MaxGIOPMinor", "0",
                       "com.ibm.CORBA.requestRetriesCount", "50", "com.ibm.CORBA.ThreadPool.MaximumSize", "0",
                       "com.ibm.CORBA.ThreadPool.MinimumSize", "-2", "com.ibm.CORBA.FragmentSize", "100");
        assertEquals("1050", orb.getProperty("com.ibm.CORBA.BootstrapPort"));
        assertEquals(1050, orb.getBootstrapPort());
        assertEquals(2, orb.getMaxGIOPMinor());
        assertEquals(10, orb.getRequestRetriesCount());
        assertEquals(Integer.MAX_VALUE, orb.getThreadPoolMaxSize());
        assertEquals(1, orb.getThreadPoolMinSize());
        assertEquals(96, orb.getFragmentSize());
        orb.destroy();
    }

    @Test
    public void shutdownReleasesRunThenBadInvOrderAndAfterDestroyObjectNotExist() throws Exception {
        final ORB orb = init(null);
        // run() blocks until shutdown, and the sleep gives the runner thread time to enter it.
        // shutdown(true) must release run so that the thread ends within the 5-second join.
        Thread runner = new Thread(orb::run);
        runner.start();
        Thread.sleep(200);
        orb.shutdown(true);
        runner.join(5000);
        assertFalse(runner.isAlive());
        // After shutdown, calls give BAD_INV_ORDER; after destroy, they give OBJECT_NOT_EXIST.
        try {
            orb.list_initial_services();
            fail();
        } catch (BAD_INV_ORDER e) {
        }
        orb.destroy();
        try {
            orb.create_any();
            fail();
        } catch (OBJECT_NOT_EXIST e) {
        }
    }
}

package com.ibm.rmi.corba;

import static com.ibm.rmi.corba.ORBPropertiesTest.init;
import static org.junit.Assert.*;

import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.rmi.ras.ORBLogger;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Trace is set up once per JVM, so the ORB runs in a JVM of its own (main below). */
public class ORBTraceTest
{
    public static class MarkingRasManager implements ORBRasManager
    {
        public ORBLogger createOrbMsgLogger(String a, String b, String c, String d) { return new ORBLogger(false); }
        public ORBLogger createOrbTrcLogger(String a, String b, String c, String d) {
            return new ORBLogger(true) {
                protected void print(String line) {
                    super.print("MARK " + line);
                }
            };
        }
    }

    public static void main(String[] args) {
        init(null, "com.ibm.CORBA.Debug", "trace",
            "com.ibm.CORBA.Debug.Output", args[0], "com.ibm.CORBA.RasManager", MarkingRasManager.class.getName(),
            "com.ibm.CORBA.HidePropertyValues", "com.ibm.CORBA.HidePropertyValues,secret.Name").destroy();
        System.exit(0);
    }

    @Test
    public void traceGoesToTheFileThroughTheNamedRasManagerWithHiddenValues() throws Exception {
        File log = File.createTempFile("orbtrace", ".log");
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(ORBTraceTest.class.getName());
        cmd.add(log.getPath());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.startsWith("MARK "));
        assertTrue(text.contains("ORB.init call stack"));
        assertTrue(text.contains("com.ibm.CORBA.HidePropertyValues Active value='******'"));
        assertFalse(text.contains("secret.Name"));
        log.delete();
    }
}

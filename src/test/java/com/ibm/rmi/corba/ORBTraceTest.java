/*
 * Checks ORB trace and message logging by running main in a child JVM, then reading back the log
 * file that main wrote. The child uses the same JVM options and class path, and each mode sets up
 * logging from scratch. The trace run sends output through MarkingRasManager, which puts "MARK "
 * before each trace line, and hides the values of the properties named in HidePropertyValues. The
 * message run passes a non-numeric MaxGIOPMinor so that a NumberFormatException reaches the
 * message log.
 */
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
        /**
         * Only the trace logger overrides print, so a file that starts with "MARK " shows the
         * trace went through this class.
         */
        public ORBLogger createOrbTrcLogger(String a, String b, String c, String d) {
            return new ORBLogger(true) {
                protected void print(String line) {
                    super.print("MARK " + line);
                }
            };
        }
    }

    /** Traces to the file args[0]; with a second argument, logs messages there and meets a non-numeric MaxGIOPMinor. */
    public static void main(String[] args) {
        // More than one argument selects message mode; in both modes args[0] is the log file path.
        if (args.length > 1)
            init(null, "com.ibm.CORBA.Debug", "message", "com.ibm.CORBA.Debug.Output", args[0], "com.ibm.CORBA.MaxGIOPMinor", "x").destroy();
        else
            init(null, "com.ibm.CORBA.Debug", "trace",
                "com.ibm.CORBA.Debug.Output", args[0], "com.ibm.CORBA.RasManager", MarkingRasManager.class.getName(),
                "com.ibm.CORBA.HidePropertyValues", "com.ibm.CORBA.HidePropertyValues,secret.Name").destroy();
        // Ends the child with status 0, which log() checks, without waiting for any other threads.
        System.exit(0);
    }

    /** Runs main in a JVM of its own and returns what it logged. */
    private static String log(String... mode) throws Exception {
        File log = File.createTempFile("orbtrace", ".log");
        List<String> cmd = new ArrayList<String>();
        // Uses the running JVM's java binary and input arguments so the child runs under the same
        // options. inheritIO sends the child's console output to this test's output.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(ORBTraceTest.class.getName());
        cmd.add(log.getPath());
        cmd.addAll(List.of(mode));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // waitFor blocks until the child exits, and a nonzero status fails the test before the log
        // is read.
        assertEquals(0, p.waitFor());
        String text = new String(Files.readAllBytes(log.toPath()));
        log.delete();
        return text;
    }

    @Test
    public void traceGoesToTheFileThroughTheNamedRasManagerWithHiddenValues() throws Exception {
        String text = log();
        assertTrue(text.startsWith("MARK "));
        assertTrue(text.contains("ORB.init call stack"));
        // HidePropertyValues lists itself, so its own value is printed as asterisks. secret.Name
        // appears only inside that value, so it must not show up anywhere.
        assertTrue(text.contains("com.ibm.CORBA.HidePropertyValues Active value='******'"));
        assertFalse(text.contains("secret.Name"));
    }

    @Test
    public void messageLogHoldsTheExceptionsAndNoTrace() throws Exception {
        String text = log("message");
        assertTrue(text, text.contains(" Exception com.ibm.CORBA.iiop.ORB@") && text.contains("NumberFormatException"));
        assertFalse(text, text.contains(" Trace ") || text.contains(" Entry ") || text.contains(" Exit "));
    }
}

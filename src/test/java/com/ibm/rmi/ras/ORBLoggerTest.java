/*
 * Checks that a trace logger from DefaultORBRasManager writes entry, formatted trace and exception
 * records to its output file only while logging is on, and that switching it on and off drives the
 * global ORBRas.isTrcLogging flag.
 */
package com.ibm.rmi.ras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.CORBA.ras.ORBRas;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ORBLoggerTest
{
    @Test
    public void traceLoggerSwitchedOnWritesToTheNamedFile() throws Exception {
        File file = File.createTempFile("orbtrace", ".log");
        ORBLogger logger = new DefaultORBRasManager().createOrbTrcLogger("IBM", "JDK", "ORB", "ORBRas");
        // Logging is still off, so this record must not reach the file.
        logger.trace(8208L, "before", "m:1", "not logged");
        logger.setLoggingOutput(file.getPath());
        logger.setLogging(true);
        try {
            assertTrue(ORBRas.isTrcLogging);
            logger.entry(4100L, this, "run:1");
            // The {0} placeholder is filled from the trailing argument, giving "Setting
            // plugin=P1".
            logger.trace(8208L, "some.Class", "run:2", "Setting plugin={0}", "P1");
            logger.exception(4104L, "some.Class", "run:3", new IllegalStateException("boom"));
        } finally {
            // Logging is switched off in finally, so the global flag is not left on for later
            // tests when an assertion fails.
            logger.setLogging(false);
        }
        assertFalse(ORBRas.isTrcLogging);
        logger.trace(8208L, "after", "m:2", "not logged");
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("Entry com.ibm.rmi.ras.ORBLoggerTest@"));
        assertTrue(text, text.contains("Trace some.Class run:2 Setting plugin=P1"));
        assertTrue(text, text.contains("IllegalStateException: boom"));
        assertFalse(text, text.contains("not logged"));
    }
}

package com.ibm.rmi.ras;

import com.ibm.CORBA.ras.ORBRas;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;

/**
 * A logger of the ORB: the trace logger (entry, exit, trace and exception
 * records) or the message logger (exception records). Records go to stderr,
 * stdout or a file, while logging is on.
 */
public class ORBLogger
{
    private final boolean isTrace;
    private boolean logging = false;
    private PrintStream out = System.err;

    public ORBLogger(boolean isTrace) {
        this.isTrace = isTrace;
    }

    /** Switches logging on or off, and the matching ORBRas flag with it. */
    public void setLogging(boolean on) {
        logging = on;
        if (isTrace) {
            ORBRas.isTrcLogging = on;
        } else {
            ORBRas.isMsgLogging = on;
        }
    }

    /** Sends the records to "stdout", "stderr" or the named file (appended). */
    public synchronized void setLoggingOutput(String output) {
        if ("stdout".equals(output)) {
            out = System.out;
        } else if ("stderr".equals(output)) {
            out = System.err;
        } else {
            try {
                out = new PrintStream(new FileOutputStream(output, true), true);
            } catch (IOException e) {
                System.err.println("Could not open ORB log file " + output + ": " + e);
            }
        }
    }

    public void entry(long type, Object obj, String method, Object... parms) {
        log("Entry", obj, method, parms);
    }

    public void exit(long type, Object obj, String method, Object... parms) {
        log("Exit", obj, method, parms);
    }

    public void trace(long type, Object obj, String method, Object... parms) {
        log("Trace", obj, method, parms);
    }

    /** Logs t; the trace logger passes it on to the message logger while message logging is on. */
    public void exception(long type, Object obj, String method, Throwable t) {
        log("Exception", obj, method, new Object[] { t });
        if (isTrace && ORBRas.isMsgLogging)
            ORBRas.orbMsgLogger.exception(type, obj, method, t);
    }

    private void log(String kind, Object obj, String method, Object[] parms) {
        StringBuffer sb = new StringBuffer();
        sb.append(new Date()).append(' ').append(Thread.currentThread().getName())
          .append(' ').append(kind).append(' ')
          .append(obj instanceof String ? obj : obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj)))
          .append(' ').append(method);
        if (parms.length > 1 && parms[0] instanceof String && ((String) parms[0]).indexOf("{0}") >= 0) {
            Object[] args = new Object[parms.length - 1];
            System.arraycopy(parms, 1, args, 0, args.length);
            sb.append(' ').append(MessageFormat.format((String) parms[0], args));
        } else {
            for (int i = 0; i < parms.length; i++) {
                sb.append(' ').append(parms[i]);
            }
        }
        print(sb.toString());
    }

    protected synchronized void print(String line) {
        if (logging) {
            out.println(line);
        }
    }
}

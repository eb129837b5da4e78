package com.ibm.rmi.ras;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace logger in place before an ORB has created its own: it keeps
 * every record, and traceTo writes them to the ORB's trace logger.
 */
public class BufferedTrcLogger extends ORBLogger
{
    private static final BufferedTrcLogger theInstance = new BufferedTrcLogger();

    private List lines = new ArrayList();

    private BufferedTrcLogger() {
        super(true);
    }

    public static BufferedTrcLogger instance() {
        return theInstance;
    }

    protected synchronized void print(String line) {
        lines.add(line);
    }

    /** Writes the kept records to logger, once. */
    public synchronized void traceTo(ORBLogger logger) {
        for (int i = 0; i < lines.size(); i++) {
            logger.print((String) lines.get(i));
        }
        lines.clear();
    }
}

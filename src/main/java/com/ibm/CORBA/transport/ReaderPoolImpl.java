/*
 * startReaderThread starts a daemon thread named RT=n that calls doReaderWorkOnce until the
 * connection reports closed. Any exception ends that thread, and it is traced only while trace
 * logging is on.
 */
package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.Connection;

/**
 * The default ReaderPool: one daemon reader thread per connection.
 */
public class ReaderPoolImpl implements ReaderPool
{
    private int count = 0;

    public void init(ORB orb) {
    }

    public void startReaderThread(final Connection conn) {
        Thread t = new Thread("RT=" + nextCount()) {
            public void run() {
                try {
                    while (!conn.isClosed()) {
                        conn.doReaderWorkOnce();
                    }
                } catch (Exception e) {
                    if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "run:25", "Reader thread ends: " + e);
                }
            }
        };
        // Daemon, so reader threads never keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * synchronized, so concurrent starts get distinct thread numbers.
     */
    private synchronized int nextCount() {
        return count++;
    }
}

package com.ibm.rmi.iiop;

import com.ibm.rmi.RequestHandler;

/**
 * A received request or locate request, run on a thread of the ThreadPool.
 */
public class WorkUnitImpl implements Runnable
{
    private final RequestHandler handler;
    private final Connection conn;
    private final IIOPInputStream in;

    public WorkUnitImpl(RequestHandler handler, Connection conn, IIOPInputStream in) {
        this.handler = handler;
        this.conn = conn;
        this.in = in;
    }

    public void run() {
        conn.doWork(handler, in);
    }
}

/*
 * ORB subclass that builds the concrete CDR and IIOP stream classes for its callers and creates a
 * single ClientGIOP on first use. It publishes the bootstrap INIT service, and it moves the state
 * held in the superclass through SHUTDOWN, INACTIVE and DESTROYED as shutdown and destroy run.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.iiop.Connection;

public class ORB extends com.ibm.rmi.iiop.ORB
{
    private ClientGIOP clientGIOP;

    public static ServiceContext createServiceContext(int id, byte[] data) {
        // Wraps id and data in the concrete ServiceContext subclass.
        return new com.ibm.rmi.ServiceContext(id, data);
    }

    /**
     * Serves this ORB's initial references to other ORBs under the bootstrap
     * object key "INIT", on the ORB's own listener.
     */
    public void createBootstrapServer(Object initialServices) {
        publishINSService("INIT", initialReferenceClient.createBootstrapServant());
    }

    /**
     * synchronized, so concurrent first callers share one ClientGIOP.
     */
    protected synchronized ClientGIOP getClientGIOP() {
        if (clientGIOP == null)
            clientGIOP = new ClientGIOP();
        return clientGIOP;
    }

    protected CDRInputStream newInputStream(byte[] b, int size) {
        return new com.ibm.rmi.iiop.CDRInputStream(this, b, size);
    }

    protected CDRInputStream newInputStream(byte[] b, int start, int size, int gv) {
        // Copies b from start up to size, so size acts as an end index and not a length; e.g.
        // start 12 and size 40 give a 28-byte stream.
        com.ibm.rmi.iiop.CDRInputStream in = new com.ibm.rmi.iiop.CDRInputStream(this, java.util.Arrays.copyOfRange(b, start, size), size - start);
        // The major version is always 1; gv sets the minor.
        in.setGIOPVersion((byte) 1, (byte) gv);
        return in;
    }

    protected CDRInputStream newInputStream(byte[] byteBuffer, int bufSize, boolean bigEndian) {
        // Passes !bigEndian, so the stream's flag is the inverse of this method's argument.
        return new com.ibm.rmi.iiop.CDRInputStream(this, byteBuffer, bufSize, !bigEndian);
    }

    protected CDRInputStream newInputStream(byte[] byteBuffer, int bufSize, boolean bigEndian, int bg_size, int gv) {
        com.ibm.rmi.iiop.CDRInputStream in = new com.ibm.rmi.iiop.CDRInputStream(this, byteBuffer, bufSize, !bigEndian);
        // Same version rule as above: GIOP 1 with minor gv.
        in.setGIOPVersion((byte) 1, (byte) gv);
        return in;
    }

    protected CDROutputStream newOutputStream() {
        return new com.ibm.rmi.iiop.CDROutputStream(this);
    }

    protected CDROutputStream newOutputStream(int bufSize, int bufListSize) {
        return new com.ibm.rmi.iiop.CDROutputStream(this, bufSize);
    }

    protected IIOPOutputStream newOutputStream(Connection conn) {
        return new com.ibm.rmi.iiop.IIOPOutputStream(this, conn);
    }

    protected IIOPOutputStream newOutputStream(Connection conn, byte major, byte minor) {
        return new com.ibm.rmi.iiop.IIOPOutputStream(this, conn, major, minor);
    }

    public void shutdown(boolean wait_for_completion) {
        synchronized (shutdownObj) {
            // checkState runs under shutdownObj before the state moves to SHUTDOWN; the transport
            // and the thread pool then stop outside the lock.
            checkState();
            setState(SHUTDOWN);
        }
        getTransportManager().shutdown();
        getThreadPool().cleanup();
        synchronized (shutdownObj) {
            setState(INACTIVE);
            // Wakes any thread waiting on shutdownObj once the state is INACTIVE.
            shutdownObj.notifyAll();
        }
    }

    public void destroy() {
        // Shuts down first unless the state is already INACTIVE; either way the state ends as
        // DESTROYED.
        if (getState() != INACTIVE) {
            shutdown(true);
        }
        setState(DESTROYED);
    }
}

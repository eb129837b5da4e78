/*
 * Hands the reply of an outgoing call from the thread that reads it to the thread that waits for
 * it, with every access under the object's monitor.
 */
package com.ibm.rmi.iiop;

import org.omg.CORBA.SystemException;

/**
 * An outgoing call waiting for its reply.
 */
public class OutCallDesc
{
    /**
     * Set by setReceived and independent of stream and exception.
     */
    private boolean received;
    private IIOPInputStream stream;
    private SystemException exception;

    public synchronized boolean alreadyReceived() { return received; }

    public synchronized void setReceived() { received = true; }

    /**
     * complete and exception each store their result and wake every waiter.
     */
    public synchronized void complete(IIOPInputStream in) {
        stream = in;
        notifyAll();
    }

    public synchronized void exception(SystemException e) {
        exception = e;
        notifyAll();
    }

    public synchronized SystemException getException() { return exception; }

    public synchronized IIOPInputStream getStream() { return stream; }

    public synchronized void waitForResponse() throws InterruptedException {
        // Waits at most once: a notify, the timeout or a spurious wakeup all return, so callers
        // must recheck getStream and getException.
        if (stream == null && exception == null)
            wait();
    }

    public synchronized void waitForResponse(long timeout) throws InterruptedException {
        if (stream == null && exception == null)
            wait(timeout);
    }
}

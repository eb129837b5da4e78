package com.ibm.rmi.corba;

/**
 * Runs a deferred dynamic request on its own thread and, where the ORB asked
 * for it, tells the ORB when the response is in.
 */
public class AsynchInvoke implements Runnable
{
    private ORB _orb;
    private RequestImpl _req;
    private boolean _notifyORB;

    public AsynchInvoke(ORB orb, RequestImpl request, boolean notifyORB) {
        _orb = orb;
        _req = request;
        _notifyORB = notifyORB;
    }

    public void run() {
        try {
            _req.doInvocation(true);
        } finally {
            if (_notifyORB)
                _orb.notifyResponse();
        }
    }
}

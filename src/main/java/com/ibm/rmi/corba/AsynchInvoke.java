package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public class AsynchInvoke implements Runnable
{
    public AsynchInvoke(ORB orb, RequestImpl request, boolean notifyORB) {
        throw new NO_IMPLEMENT("GAP AsynchInvoke.AsynchInvoke");
    }

    public void run() {
        throw new NO_IMPLEMENT("GAP AsynchInvoke.run");
    }
}

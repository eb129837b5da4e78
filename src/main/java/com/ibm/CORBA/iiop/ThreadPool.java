/*
 * Plugin that runs work units on worker threads and can be cleaned up.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.iiop.WorkUnitImpl;

public interface ThreadPool extends Plugin
{
    void startWorkerThread(WorkUnitImpl work);
    void cleanup();
}

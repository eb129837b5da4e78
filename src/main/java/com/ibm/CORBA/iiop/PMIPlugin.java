/*
 * Plugin with two no-argument calls, newRequest and requestCompleted.
 */
package com.ibm.CORBA.iiop;

public interface PMIPlugin extends Plugin
{
    void newRequest();
    void requestCompleted();
}

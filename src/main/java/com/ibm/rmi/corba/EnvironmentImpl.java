/*
 * Stores one exception for a dynamic request; setting replaces it and clear resets it to null.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.Environment;

public class EnvironmentImpl extends Environment
{
    private Exception exception;

    public Exception exception() {
        return exception;
    }

    public void exception(Exception except) {
        exception = except;
    }

    public void clear() {
        exception = null;
    }
}

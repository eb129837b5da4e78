package com.ibm.rmi.corba;

import org.omg.CORBA.Environment;
import org.omg.CORBA.NO_IMPLEMENT;

public class EnvironmentImpl extends Environment
{
    public EnvironmentImpl() {
        throw new NO_IMPLEMENT("GAP EnvironmentImpl.EnvironmentImpl");
    }

    public Exception exception() {
        throw new NO_IMPLEMENT("GAP EnvironmentImpl.exception");
    }

    public void exception(Exception except) {
        throw new NO_IMPLEMENT("GAP EnvironmentImpl.exception");
    }

    public void clear() {
        throw new NO_IMPLEMENT("GAP EnvironmentImpl.clear");
    }
}

package com.ibm.CORBA.iiop;

public interface ObjectURL
{
    boolean isIOR();
}

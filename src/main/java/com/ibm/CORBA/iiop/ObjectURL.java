package com.ibm.CORBA.iiop;

/** A parsed object URL ("IOR:", corbaloc:, corbaname:). */
public interface ObjectURL
{
    boolean isIOR();
}

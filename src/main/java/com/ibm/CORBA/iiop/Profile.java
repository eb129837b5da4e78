package com.ibm.CORBA.iiop;

/** The IIOP profile of an object reference. */
public abstract class Profile
{
    public abstract ObjectKey getObjectKeyObject();
    public abstract String getHost();
    public abstract int getPort();
    public abstract byte getGIOPMinor();
}

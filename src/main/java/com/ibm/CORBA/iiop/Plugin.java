package com.ibm.CORBA.iiop;

public interface Plugin
{
    /** Called once, right after the plugin class named in the properties is made. */
    void init(ORB orb);
}

package com.ibm.CORBA.iiop;

import com.ibm.rmi.ras.ORBLogger;

/**
 * Creates the ORB's message and trace loggers. A class implementing it may
 * be named by the com.ibm.CORBA.RasManager property.
 */
public interface ORBRasManager
{
    ORBLogger createOrbMsgLogger(String company, String product, String component, String name);

    ORBLogger createOrbTrcLogger(String company, String product, String component, String name);
}

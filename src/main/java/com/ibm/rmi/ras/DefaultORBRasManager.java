package com.ibm.rmi.ras;

import com.ibm.CORBA.iiop.ORBRasManager;

/**
 * The RAS manager used when com.ibm.CORBA.RasManager names none: loggers
 * writing to stderr until an output is set.
 */
public class DefaultORBRasManager implements ORBRasManager
{
    public ORBLogger createOrbMsgLogger(String company, String product, String component, String name) {
        return new ORBLogger(false);
    }

    public ORBLogger createOrbTrcLogger(String company, String product, String component, String name) {
        return new ORBLogger(true);
    }
}

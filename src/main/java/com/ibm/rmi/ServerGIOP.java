package com.ibm.rmi;

import org.omg.CORBA.NO_IMPLEMENT;

public class ServerGIOP
{
    public RequestHandler getRequestHandler() {
        throw new NO_IMPLEMENT("GAP ServerGIOP.getRequestHandler");
    }
}

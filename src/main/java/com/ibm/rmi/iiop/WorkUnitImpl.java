package com.ibm.rmi.iiop;

import com.ibm.rmi.RequestHandler;
import org.omg.CORBA.NO_IMPLEMENT;

public class WorkUnitImpl
{
    public WorkUnitImpl(RequestHandler handler, Connection conn, IIOPInputStream in) {
        throw new NO_IMPLEMENT("GAP WorkUnitImpl.WorkUnitImpl");
    }
}

package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectURL;
import org.omg.CORBA.NO_IMPLEMENT;

public class Corbaloc implements ObjectURL
{
    public Corbaloc(String url) {
        throw new NO_IMPLEMENT("GAP Corbaloc.Corbaloc");
    }

    public boolean isIOR() {
        throw new NO_IMPLEMENT("GAP Corbaloc.isIOR");
    }

    public org.omg.CORBA.Object resolve(ORB orb) {
        throw new NO_IMPLEMENT("GAP Corbaloc.resolve");
    }
}

package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectURL;
import org.omg.CORBA.NO_IMPLEMENT;

public class IorURL implements ObjectURL
{
    public IorURL(String iorString) {
        throw new NO_IMPLEMENT("GAP IorURL.IorURL");
    }

    public IorURL(IOR ior, ORB orb) {
        throw new NO_IMPLEMENT("GAP IorURL.IorURL");
    }

    public boolean isIOR() {
        throw new NO_IMPLEMENT("GAP IorURL.isIOR");
    }

    public org.omg.CORBA.Object resolve(ORB orb) {
        throw new NO_IMPLEMENT("GAP IorURL.resolve");
    }
}

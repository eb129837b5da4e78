package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Principal;

public class PrincipalImpl extends Principal
{
    public PrincipalImpl() {
        throw new NO_IMPLEMENT("GAP PrincipalImpl.PrincipalImpl");
    }

    public void name(byte[] value) {
        throw new NO_IMPLEMENT("GAP PrincipalImpl.name");
    }

    public byte[] name() {
        throw new NO_IMPLEMENT("GAP PrincipalImpl.name");
    }
}

package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public class GetInterface extends SpecialMethod
{
    public org.omg.CORBA.Object execute(Object target) {
        throw new NO_IMPLEMENT("GAP GetInterface.execute");
    }
}

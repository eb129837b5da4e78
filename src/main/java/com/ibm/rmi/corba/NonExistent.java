package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public class NonExistent extends SpecialMethod
{
    public boolean execute(Object target) {
        throw new NO_IMPLEMENT("GAP NonExistent.execute");
    }
}

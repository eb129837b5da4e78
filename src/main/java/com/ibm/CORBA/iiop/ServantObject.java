package com.ibm.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class ServantObject extends org.omg.CORBA.portable.ServantObject
{
    public Object tie;
    public boolean byProxy;
    public boolean typeMismatch;
    public ServantObject previousProxy;
    public Object localRequest;
    public ServantObject getLocalServantObject() {
        throw new NO_IMPLEMENT("GAP ServantObject.getLocalServantObject");
    }
}

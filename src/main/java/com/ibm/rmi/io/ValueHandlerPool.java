package com.ibm.rmi.io;

import org.omg.CORBA.NO_IMPLEMENT;

public class ValueHandlerPool
{
    public static ValueHandlerImpl getValueHandler() {
        throw new NO_IMPLEMENT("GAP ValueHandlerPool.getValueHandler");
    }

    public static void returnValueHandler(ValueHandlerImpl handler) {
        throw new NO_IMPLEMENT("GAP ValueHandlerPool.returnValueHandler");
    }
}

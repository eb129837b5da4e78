package com.ibm.rmi.io;

import org.omg.CORBA.NO_IMPLEMENT;

public class FastIndirectionException extends RuntimeException
{
    public FastIndirectionException(int offset) {
        throw new NO_IMPLEMENT("GAP FastIndirectionException.FastIndirectionException");
    }
}

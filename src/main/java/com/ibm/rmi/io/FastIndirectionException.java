package com.ibm.rmi.io;

import org.omg.CORBA.portable.IndirectionException;

/** An indirection to a value whose object is not read yet; offset is the value's position. */
public class FastIndirectionException extends IndirectionException
{
    public FastIndirectionException(int offset) {
        super(offset);
    }
}

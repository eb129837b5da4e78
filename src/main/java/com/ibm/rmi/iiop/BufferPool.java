package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class BufferPool
{
    public BufferPool(String name, int bufferSize, int capacity) {
        throw new NO_IMPLEMENT("GAP BufferPool.BufferPool");
    }
}

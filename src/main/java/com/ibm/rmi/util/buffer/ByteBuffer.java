package com.ibm.rmi.util.buffer;

public class ByteBuffer
{


    public static class Position
    {
    }

}

package com.ibm.rmi.util.buffer;

public class ByteBuffer
{
    /** A place in a written buffer that can be patched later. */
    public static class Position
    {
        public final byte[] buf;
        public final int index;

        public Position(byte[] buf, int index) {
            this.buf = buf;
            this.index = index;
        }
    }
}

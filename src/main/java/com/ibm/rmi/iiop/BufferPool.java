/*
 * Recycles byte arrays of one fixed size: getBuffer pops an idle array from a stack or allocates a
 * new one, and returnBuffer pushes an array back. Both are synchronized over the shared stack and
 * count.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.ras.ORBRas;

/** A named pool of buffers of one size; at most capacity idle buffers are kept. */
public class BufferPool
{
    private final String name;
    private final int bufferSize;
    private final byte[][] free;
    private int count;

    public BufferPool(String name, int bufferSize, int capacity) {
        this.name = name;
        this.bufferSize = bufferSize;
        this.free = new byte[Math.max(capacity, 0)][];
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public synchronized byte[] getBuffer() {
        if (count > 0) {
            byte[] b = free[--count];
            free[count] = null;
            return b;
        }
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "getBuffer:30", name + " allocates a buffer of " + bufferSize);
        return new byte[bufferSize];
    }

    public synchronized void returnBuffer(byte[] b) {
        // Null arrays, arrays of another length and returns beyond capacity are dropped; a
        // negative capacity became zero, so that pool keeps nothing.
        if (b != null && b.length == bufferSize && count < free.length) free[count++] = b;
    }
}

/*
 * Abstract CDR output stream that adds, on top of the portable OMG output stream, the buffer
 * access, fast value writing and positioned boolean writes a concrete stream must supply. It fixes
 * only the default buffer size and one shared marker object.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.util.buffer.ByteBuffer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class CDROutputStream extends org.omg.CORBA_2_3.portable.OutputStream
{
    /**
     * A plain Object with no state, so it can only serve as a marker compared by identity.
     */
    public static final Object PENDING_WRITE = new Object();
    /**
     * Always 1024, whatever the ORB.
     */
    public static int getDefaultBufferSize() {
        return 1024;
    }

    public abstract void putEndian();
    public abstract byte[] toByteArray();
    public abstract void writeTo(OutputStream out) throws IOException;
    public abstract void releaseBuffer();
    public abstract byte[] getBuffer();
    public abstract int get_offset();
    public abstract Object fast_writeAnyOpt(Object obj);
    public abstract Object fast_write_abstract_interface(Object obj);
    public abstract Object fast_write_value(Serializable value);
    public abstract void post_fast_write_value(boolean prevMustChunk);
    public abstract Object getCurrentObject();
    public abstract boolean getPrevMustChunk();
    /**
     * The Position this overload returns is the type the next overload takes.
     */
    public abstract ByteBuffer.Position write_boolean(boolean value, boolean getPosition);
    public abstract void write_boolean(boolean value, ByteBuffer.Position position);
}

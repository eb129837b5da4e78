/*
 * Writes and reads the state of a Serializable value on an ORB stream by wrapping that stream in a
 * reusable IIOPOutputStream or IIOPInputStream. The instance keeps one spare stream of each kind.
 * It also keeps a map from each ORB input stream to the IIOPInputStream that is reading it, so a
 * nested readValue on the same ORB stream carries on with the outer reader's state. IOExceptions
 * become MARSHAL exceptions with COMPLETED_NO. The class also builds repository IDs, says which
 * classes are custom marshaled, and runs writeReplace from class descriptors.
 */
package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.org.omg.SendingContext.CodeBase_Tie;
import com.ibm.rmi.util.RepositoryId;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.rmi.CORBA.ValueHandlerMultiFormat;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.SendingContext.RunTime;

/**
 * Writes and reads the state of Java values by the RMI-IIOP rules, through
 * an IIOPOutputStream or IIOPInputStream per nesting level. The ORB's streams
 * write and read the value headers.
 */
public class ValueHandlerImpl implements ValueHandlerMultiFormat
{
    /**
     * One code base for the whole JVM, shared by all handlers and built on first use.
     */
    private static CodeBase runTimeCodeBase;

    /**
     * ORB input stream to the IIOPInputStream of the outermost readValue now running on it; the
     * entry lasts only for that call.
     */
    private final Hashtable active = new Hashtable();
    /**
     * Streams kept from the last finished call to save building new ones; null while a call is
     * using them.
     */
    private IIOPInputStream spareIn;
    private IIOPOutputStream spareOut;

    /**
     * With no version given, custom data is written in stream format version 1.
     */
    public void writeValue(OutputStream out, Serializable value) {
        writeValue(out, value, (byte) 1);
    }

    public void writeValue(OutputStream out, Serializable value, byte streamFormatVersion) {
        IIOPOutputStream os;
        // Taking the spare and clearing the field under the lock stops two threads from getting
        // the same stream.
        synchronized (this) {
            os = spareOut;
            spareOut = null;
        }
        try {
            if (os == null)
                os = new IIOPOutputStream();
            os.setOrbStream((org.omg.CORBA_2_3.portable.OutputStream) out);
            os.setFormatVersion(streamFormatVersion);
            os.simpleWriteObject(value);
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "writeValue:50", e);
            throw new MARSHAL(e.getMessage(), 1229125806, CompletionStatus.COMPLETED_NO);
        } finally {
            if (os != null) {
                os.clearStream();
                // After clearStream the stream becomes the spare again, also after a failed write.
                spareOut = os;
            }
        }
    }

    public byte getMaximumStreamFormatVersion() {
        // Highest custom-marshaling format version this handler writes; writeValue takes 1 or 2.
        return 2;
    }

    /**
     * Reads the state of a value whose header the ORB stream has read. A value
     * read while another is read from the same stream (an IDL value's field)
     * shares that value's IIOPInputStream.
     */
    public Serializable readValue(InputStream in, int offset, Class clz, String repositoryID, RunTime sender) {
        IIOPInputStream is = (IIOPInputStream) active.get(in);
        // Only the outermost call on an ORB stream sets up and later recycles a reader; nested
        // calls reuse the one found in active.
        boolean outer = is == null;
        try {
            if (outer) {
                synchronized (this) {
                    is = spareIn;
                    spareIn = null;
                }
                if (is == null)
                    is = new IIOPInputStream();
                is.setOrbStream((org.omg.CORBA_2_3.portable.InputStream) in);
                if (sender instanceof CodeBase)
                    is.setSender((CodeBase) sender);
                // Registered before reading, so that a nested readValue for a field on the same
                // stream finds this reader.
                active.put(in, is);
            }
            return (Serializable) is.simpleReadObject(clz, repositoryID, offset);
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "readValue:85", e);
            throw new MARSHAL(e.getMessage(), 1229125809, CompletionStatus.COMPLETED_NO);
        } finally {
            // Inner calls leave the reader in place, since the outer call is still using it.
            if (outer && is != null) {
                active.remove(in);
                is.clearStream();
                spareIn = is;
            }
        }
    }

    public String getRMIRepositoryID(Class clz) {
        return RepositoryId.createForAnyType(clz);
    }

    public boolean isCustomMarshaled(Class clz) {
        ObjectStreamClass osc = ObjectStreamClass.lookup(clz);
        // Custom marshaled means the class's descriptor has a writeObject method or the class is
        // Externalizable.
        return osc.hasWriteObject() || osc.isExternalizable();
    }

    /** A code base that answers for the classes of this JVM without a connection. */
    public RunTime getRunTimeCodeBase() {
        // The lock is on the class because the code base field is static and shared by all
        // instances.
        synchronized (ValueHandlerImpl.class) {
            if (runTimeCodeBase == null)
                runTimeCodeBase = new CodeBase_Tie(new FVDCodeBaseImpl());
        }
        return runTimeCodeBase;
    }

    public Serializable writeReplace(Serializable value) {
        // Null stays null; otherwise the class descriptor's writeReplace may return a different
        // object to write.
        return value == null ? null : (Serializable) ObjectStreamClass.lookup(value.getClass()).writeReplace(value);
    }
}

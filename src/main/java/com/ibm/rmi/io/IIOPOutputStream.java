package com.ibm.rmi.io;

import com.ibm.CORBA.iiop.IOOutputStream;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.jvm.ExtendedSystem;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;
import com.ibm.rmi.util.buffer.ByteBuffer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotActiveException;
import java.io.NotSerializableException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.ValueOutputStream;

/**
 * IIOPOutputStream implements the Java ObjectOutputStream contract for IIOP.
 * <p>
 * This class is not MT-safe.
 * <p>
 * This class supports the Valuetype V2 protocol.
 *
 * @see	java.io.ObjectOutputStream
 * @see org.omg.CORBA.ValueBase
 */
public class IIOPOutputStream 
    extends OutputStreamHook
    implements IOOutputStream
{
    private static final String thisClassName = "com.ibm.rmi.io.IIOPOutputStream";

    /** If set to true, the proprietary CDROutputStream fast paths
    *  are not used and only the portable interfaces are called.
    */
    public static boolean usePortableInterface = false;
    
    private static final int ENCLOSE_NONE  = 0;
    private static final int ENCLOSE_START = 1;
    private static final int ENCLOSE_END   = 2;

    private final Object[] writeObjectArglist = new Object[] { this };
    private final PendingWriteStack pendingWriteStack = new PendingWriteStack();
    
    /** The actual ORB stream for writing */
    private org.omg.CORBA_2_3.portable.OutputStream orbStream;
    
    /** Proprietary interface that supports Valuetype V2 protocol.
    *  This is the same as orbStream, but of type CDROutputStream,
    *  which is where the methods are defined in the IBM Java ORB.
    *  If the underlying ORB does NOT support CDROutputStream,
    *  this is null.
    */
    private CDROutputStream orbStream2;
    
    /** Proprietary interface that supports Valuetype V2 protocol.
    *  This is the same as orbStream, but of type ValueOutputStream,
    *  which is where the value type methods are defined in J2EE.
    *  If the underlying ORB does NOT support ValueOutputStream,
    *  this is null.
    */
    private ValueOutputStream vStream;
 
    /** This stream's format version.  See IOOutputStream. */
    private byte formatVersion = 1;

    // The following temporary variables are used to remember data between
    // invocations of invokeObjectWriter, defaultWriteObjectDelegate, and
    // putFields.

    private Object currentObject = null;
    private ObjectStreamClass currentClassDesc = null;
    private int index = -1;
    private ByteBuffer.Position defaultWriteObjectFlagPosition = null;
    private int currentEnclose = ENCLOSE_NONE;

    public IIOPOutputStream() throws IOException
    {
    }

    /**
     * Indicates the type of stream we'll be writing to.
     *
     * @param os the ORB stream to write to.
     */
    public final void setOrbStream(org.omg.CORBA_2_3.portable.OutputStream os)
    {
        orbStream = os;
        if (os instanceof CDROutputStream) {

            orbStream2 = (CDROutputStream)os;
            vStream = (ValueOutputStream)os;

        } else if (os instanceof ValueOutputStream) {

            vStream = (ValueOutputStream)os;
        } 

        if (usePortableInterface) {
            orbStream2 = null;
        }
    }

    /**
     * @see OutputStreamHook#setFormatVersion(byte formatVersion)
     */
    public final void setFormatVersion(byte formatVersion)
    {
	this.formatVersion = formatVersion;

	if (this.formatVersion > (byte)2)
	{
            throw new BAD_PARAM(
                "Requested stream format not supported",
                1330446375,
                CompletionStatus.COMPLETED_MAYBE);
	}

        if (this.formatVersion > (byte)1 && vStream == null)
	{
            throw new BAD_PARAM(
                "ORB stream does not support format version",
                1330446376,
                CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * @see OutputStreamHook#writeObjectDelegate(Object)
     */
    public final void writeObjectDelegate(Object obj)
	throws IOException
    {
        // START FORMAT VERSION 2 code
        startEnclosure();
        // END VERSION 2 code

	int currentEnclose_saved = currentEnclose;

	// Ensure that a nested value does not start a new enclosure.
	currentEnclose = ENCLOSE_NONE;

        if (orbStream2 == null) {

	    Util.writeAbstractObject(orbStream, obj);	

        } else {

            obj = Utility.autoConnect(obj, orbStream.orb(), false);

            if (orbStream2.fast_write_abstract_interface(obj) ==
                CDROutputStream.PENDING_WRITE) {

			if (!pendingWriteStack.isEmpty()) {
				pendingWriteStack.addRecursionBreak();
			}

                boolean prevMustChunk = orbStream2.getPrevMustChunk();

                simpleWriteObjectLoop(orbStream2.getCurrentObject());

                orbStream2.post_fast_write_value(prevMustChunk);
            }
        }

	// Restore the enclosure status.
	currentEnclose = currentEnclose_saved;
    }

    /**
     * @see OutputStreamHook#writeObjectOverride(Object)
     */
    public final void writeObjectOverride(Object obj)
	throws IOException
    {
        writeObjectDelegate(obj);
    }

    /**
     * Writes an array whose component type is cls, preceded by its length.
     */
    private Object writeArray(Object obj, Class cls)
	throws IOException
    {
        if (cls.isPrimitive()) {

            writePrimArray(obj, cls);
            return null;

        } else {

            Object[] array = (Object[])obj;
            int len = array.length;
            orbStream.write_ulong(len);
            return writeArray(array, ObjectStreamClass.lookup(cls), 0);
        }
    }

    /**
     * Writes the elements of an object array starting at index i.
     */
    private Object writeArray(Object[] array, ObjectStreamClass osc, int i)
    {
        if (osc.isValueType(orbStream2)) {

            return writeValueArray(array, osc, i);

        } else if (osc.isRemoteInterface()) {

	    return writeRemoteInterfaceArray(array, i);

        } else if (osc.isAny()) {

            return writeObjectArray(array, osc, i);

        } else if (osc.isAbstractInterface(orbStream2)) {

            return writeAbstractInterfaceArray(array, osc, i);

        } else {

            throw new MARSHAL("Unknown array type " +
                        osc.forClass().getName(), 1229125817, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Write valuetype array.
     */
    private Object writeValueArray(Object[] array, ObjectStreamClass osc, int i)
    {
        for (int x=i; x<array.length; x++) {

            if (writeValueType(array[x]) == CDROutputStream.PENDING_WRITE) {

                boolean prevMustChunk = orbStream2.getPrevMustChunk();
        
                pendingWriteStack.addResumeArray(array, osc, x, prevMustChunk);
                return orbStream2.getCurrentObject();
            }
        }

	return null;
    }

    /**
     * Write abstract interface array.
     */
    private Object writeAbstractInterfaceArray(Object[] array, ObjectStreamClass osc, int i)
    {
        for (int x=i; x<array.length; x++) {

            if (writeAbstractInterface(array[x]) == CDROutputStream.PENDING_WRITE) {

                boolean prevMustChunk = orbStream2.getPrevMustChunk();
        
                pendingWriteStack.addResumeArray(array, osc, x, prevMustChunk);
                return orbStream2.getCurrentObject();
            }
        }

	return null;
    }

    /**
     * Write remote interface array.
     */
    private Object writeRemoteInterfaceArray(Object[] array, int i)
    {
        for (int x=i; x<array.length; x++) {

            Object obj = array[x];

            Util.writeRemoteObject(orbStream, obj);
        }

	return null;
    }

    /**
     * Write object array.
     */
    private Object writeObjectArray(Object[] array, ObjectStreamClass osc, int i)
    {
        for (int x=i; x<array.length; x++) {

            Object obj = array[x];

            if (orbStream2 == null) {

                Util.writeAny(orbStream, obj);

            } else if (orbStream2.fast_writeAnyOpt(obj) ==
                CDROutputStream.PENDING_WRITE) {

            boolean prevMustChunk = orbStream2.getPrevMustChunk();

                pendingWriteStack.addResumeArray(array, osc, x, prevMustChunk);
                return orbStream2.getCurrentObject();
            }
        }

	return null;
    }

    /**
     * Write primitive array
     */
    private void writePrimArray(Object obj, Class cls)
    {
        if (cls == Integer.TYPE) {

            int[] array = (int[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_long_array(array, 0, len);

        } else if (cls == Byte.TYPE) {

            byte[] array = (byte[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_octet_array(array, 0, len);

        } else if (cls == Boolean.TYPE) {

            boolean[] array = (boolean[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_boolean_array(array, 0, len);

        } else if (cls == Long.TYPE) {

            long[] array = (long[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_longlong_array(array, 0, len);

        } else if (cls == Float.TYPE) {

            float[] array = (float[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_float_array(array, 0, len);

        } else if (cls == Double.TYPE) {

            double[] array = (double[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_double_array(array, 0, len);

        } else if (cls == Short.TYPE) {

            short[] array = (short[])obj;
            int len = array.length;

            orbStream.write_ulong(len);
            orbStream.write_short_array(array, 0, len);

        } else if (cls == Character.TYPE) {

	    boolean oldChar = false;
	    if (orbStream instanceof PartnerVersion) {

		oldChar = PartnerVersionUtil.useOldChar(
			    ((PartnerVersion)orbStream).getPartnerMajor(),
			    ((PartnerVersion)orbStream).getPartnerMinor());
            }

            char[] array = (char[])obj;
            int len = array.length;

            orbStream.write_ulong(len);

	    if (oldChar) {
		orbStream.write_char_array(array, 0, len);
	    } else {
		orbStream.write_wchar_array(array, 0, len);
	    }

        } else {

            throw new MARSHAL("Invalid primitive type : " +
                    obj.getClass().getName(), 1229125812, CompletionStatus.COMPLETED_NO);
        }
    }


    /**
     * Writes the format version followed by the object's external form.
     */
    private void writeExternalizable(Object obj)
	throws IOException
    {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L,
                                  this, "writeExternalizable:387", obj.getClass());
        }
 
	int currentEnclose_saved = currentEnclose;
	currentEnclose = ENCLOSE_NONE;

	writeByte(formatVersion);

        ((Externalizable)obj).writeExternal(this);

	currentEnclose = currentEnclose_saved;

        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L,
                                  this, "writeExternalizable:402", obj.getClass());
        }
    }

    /**
     * Writes a single array, externalizable or serializable object.
     *
     * @return an object still to be processed, or null.
     */
    private Object simpleWriteObjectInternal(Object obj)
	throws IOException
    {
        Class cls = obj.getClass();

        if (cls.isArray()) {

            return writeArray(obj, cls.getComponentType());

        } else {

            ObjectStreamClass osc = ObjectStreamClass.lookup(cls);

            if (osc == null) {

                throw new NotSerializableException(cls.getName());

            } else if (osc.isExternalizable()) {

                writeExternalizable(obj);
                return null;

            } else if (osc.isSerializable()) {
 
                return writeSerializable(obj, osc);

            } else {

                throw new NotSerializableException(cls.getName());
            }
        }
    }

    /**
     * This method calls {@link #simpleWriteObjectInternal simpleWriteObjectInternal()}
     * repeatedly, taking further work from the pendingWriteStack.
     */
    private void simpleWriteObjectLoop(Object obj)
	throws IOException
    {
        Object o = obj;

        while (true) {

            if (o == null) {

                PendingWrite pw = 
			pendingWriteStack.getNextPendingWrite();

		// if null then the pendingWriteStack is empty.  If the
		// next PendingWrite is a recursion break then we're done.

                if (pw == null || pw.isRecursionBreak()) {

                    return;

                } else {

                    o = continueSimpleWriteObject(pw);
                }

            } else {

                o = simpleWriteObjectInternal(o);
            }
        }
    }

    /**
     * Continues processing the next object in the pendingWriteStack.
     * This method handles multiple ways to start or restart the field
     * serialization.
     *
     * @return NULL iff no more work is required, otherwise the Object
     * being marshalled.
     */
    private Object continueSimpleWriteObject(PendingWrite pw)
	throws IOException
    {
        Object obj = pw.obj;
        ObjectStreamClass osc = pw.classDesc;

        if (pw.isSubclass()) {

            return outputObject(obj, osc);
 
        } else if (pw.isBeginFields()) { 

            return outputClassFields(obj, osc, 0);

        } else { 
            
            orbStream2.post_fast_write_value(pw.mustChunk);

            if (pw.isResumeFields()) {

                return outputClassFields(obj, osc, pw.index + 1);

            } else if (pw.isResumeArray()) {

                Object[] array = (Object[])obj;
                return writeArray(array, osc, pw.index + 1);

            } else {

                throw new MARSHAL("Unknown PendingWrite type", 1229125827, CompletionStatus.COMPLETED_NO);
            }
        }
    }

    /**
     * Serialize the obj parameter and all objects reachable from it.
     */
    public final void simpleWriteObject(Object obj)
    {
        try {

            if (obj instanceof String) {

                orbStream.write_wstring((String)obj);
            }
            else if (obj instanceof Class) {

                Utility.writeClassValue(orbStream, (Class)obj);
            }
            else {

				if (!pendingWriteStack.isEmpty()) {
					pendingWriteStack.addRecursionBreak();
				}

                simpleWriteObjectLoop(obj);
            }

        } catch (IOException ex) {

            ORBRas.orbTrcLogger.exception(4104L,
                                  this, "simpleWriteObject:516", ex);
            throw new MARSHAL(ex.getMessage(), 1229125806, CompletionStatus.COMPLETED_NO);
        }
    }
    
    /**
     * @see OutputStreamHook#defaultWriteObjectDelegate()
     */
    public final void defaultWriteObjectDelegate()
	throws IOException
    {
        if (currentObject == null || currentClassDesc == null) {

            throw new NotActiveException("defaultWriteObjectDelegate");
        }

	int currentEnclose_saved = currentEnclose;
	currentEnclose = ENCLOSE_NONE;

        if (orbStream2 == null) {

            outputClassFields(currentObject, currentClassDesc, 0);

        } else {            

            if (index != -1) {

                if (orbStream2.get_offset() == index)
                     orbStream2.write_boolean(true, defaultWriteObjectFlagPosition);

                index = -1;
            }

            if (!pendingWriteStack.isEmpty()) {
    
                pendingWriteStack.addRecursionBreak();
            }
    
            pendingWriteStack.addBeginFields(currentObject, currentClassDesc);
    
            simpleWriteObjectLoop(null);
        }

	currentEnclose = currentEnclose_saved;
    }

    /**
     * @see OutputStreamHook#enableReplaceObjectDelegate(boolean)
     */
    public final boolean enableReplaceObjectDelegate(boolean enable)
    {
        // Ignore
        return false;
    }

    /**
     * @see OutputStreamHook#annotateClass(Class)
     */
    protected final void annotateClass(Class cl)
        throws IOException
    {
        throw new IOException("Method annotateClass not supported");
    }

    /**
     * @see OutputStreamHook#close()
     */
    public final void close()
        throws IOException
    {
        // Ignore
    }

    /**
     * @see OutputStreamHook#drain()
     */
    protected final void drain()
        throws IOException
    {
        // Ignore
    }

    /**
     * @see OutputStreamHook#flush()
     */
    public final void flush()
        throws IOException
    {
        try {

            orbStream.flush();

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "flush:603", err.toString(), err);
            // Errors are converted into IOExceptions.
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#replaceObject(Object)
     */
    protected final Object replaceObject(Object obj)
        throws IOException
    {
        throw new IOException("Method replaceObject not supported");
    }

    /**
     * @see OutputStreamHook#reset()
     */
    public final void reset()
        throws IOException
    {
        throw new IOException("Method reset not supported");
    }

    /**
     * @see OutputStreamHook#write(byte[])
     */
    public final void write(byte[] buf)
        throws IOException
    {
        try {

	    startEnclosure();

            orbStream.write_octet_array(buf, 0, buf.length);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "write (byte[]):626", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#write(byte[], int, int)
     */
    public final void write(byte[] buf, int offset, int length)
        throws IOException
    {
        try {

	    startEnclosure();

            orbStream.write_octet_array(buf, offset, length);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "write (byte[], int, int):641", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#write(int)
     */
    public final void write(int val)
        throws IOException
    {
        try {

	    startEnclosure();

            byte b = (byte)(0xFF & val);
            orbStream.write_octet(b);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "write (int):656", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeBoolean(boolean)
     */
    public final void writeBoolean(boolean val)
        throws IOException
    {
	writeBoolean(val, false);
    }

    /**
     * Exact same operation as writeBoolean(val) with the exception
     * that this method also returns the position of the byte written
     * in the stream's internal byte array, when requested and available.
     * @see writeBoolean(val)
     */
    private ByteBuffer.Position writeBoolean(boolean val, boolean getPosition)
        throws IOException
    {
        ByteBuffer.Position pos = null;

        try {

	    startEnclosure();

            if (getPosition && orbStream2 != null) {

                pos = orbStream2.write_boolean(val, true);

            } else {

                orbStream.write_boolean(val);
            }

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeBoolean:682", err.toString(), err);
            throw new IOException(err.getMessage());
        }

        return pos;
    }

    /**
     * @see OutputStreamHook#writeByte(int)
     */
    public final void writeByte(int val)
        throws IOException
    {
        try {

	    startEnclosure();

            byte b = (byte)val;
            orbStream.write_octet(b);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeByte:699", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeBytes(String)
     */
    public final void writeBytes(String str)
        throws IOException
    {
        try {

	    startEnclosure();

            byte[] b = str.getBytes();
            orbStream.write_octet_array(b, 0, b.length);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeBytes:715", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeChar(int)
     */
    public final void writeChar(int val)
        throws IOException
    {
        try {

	    startEnclosure();

            char c = (char)val;
            orbStream.write_wchar(c);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeChar:730", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeChars(String)
     */
    public final void writeChars(String str)
        throws IOException
    {
        try {

	    startEnclosure();

            char[] buf = str.toCharArray();
            orbStream.write_wchar_array(buf, 0, buf.length);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeChars:746", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeDouble(double)
     */
    public final void writeDouble(double val)
        throws IOException
    {
        try {

	    startEnclosure();

            orbStream.write_double(val);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeDouble:761", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeFloat(float)
     */
    public final void writeFloat(float val)
        throws IOException
    {
        try {

	    startEnclosure();

            orbStream.write_float(val);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeFloat:776", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeInt(int)
     */
    public final void writeInt(int val)
        throws IOException
    {
        try {

	    startEnclosure();

            orbStream.write_long(val);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeInt:791", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeLong(long)
     */
    public final void writeLong(long val)
        throws IOException
    {
        try {

	    startEnclosure();

            orbStream.write_longlong(val);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeLong:806", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeShort(int)
     */
    public final void writeShort(int val)
        throws IOException
    {
        try {

	    startEnclosure();

            short s = (short)val;
            orbStream.write_short(s);

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeShort:821", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }

    /**
     * @see OutputStreamHook#writeStreamHeader()
     */
    protected final void writeStreamHeader()
        throws IOException
    {
        // Empty body. 
    }

    /**
     * @see OutputStreamHook#writeUTF(String)
     */
    public final void writeUTF(String str)
        throws IOException
    {
        try {

	    startEnclosure();

            if (orbStream instanceof PartnerVersion) {

		if (PartnerVersionUtil.sendJavaCharAsIDLChar(
				((PartnerVersion)orbStream).getPartnerMajor(),
			    	((PartnerVersion)orbStream).getPartnerMinor())) {

		    orbStream.write_string(str);

		} else {

		    orbStream.write_wstring(str);
		}

            } else {

                orbStream.write_wstring(str);
            }

        } catch (java.lang.Error err) {

            ORBRas.orbTrcLogger.trace(4104L, 
                                  this, "writeUTF:851", err.toString(), err);
            throw new IOException(err.getMessage());
        }
    }
    
    /**
     * Calls a class's writeObject method, and updates the internal state
     * so that readObject methods can call defaultReadObject or readFields.
     */
    private void invokeObjectWriter(ObjectStreamClass osc, Object obj)
        throws IOException
    {
	    // Partners that need an old Calendar only get the default
	    // fields of java.util.Calendar, with a ZoneInfo time zone
	    // replaced by a SimpleTimeZone.
    	    if( (osc.getName( ).equals("java.util.Calendar")) &&
		(orbStream instanceof PartnerVersion) )
	    {

		short major = ((PartnerVersion)orbStream).getPartnerMajor( );
		short minor = ((PartnerVersion)orbStream).getPartnerMinor( );

		if (PartnerVersionUtil.needAnOldCalendar(major, minor))
		{
		    java.util.Calendar cal = (java.util.Calendar)obj;
		    java.util.TimeZone tz = cal.getTimeZone( );

		    if( tz instanceof sun.util.calendar.ZoneInfo )
		    {
			java.util.SimpleTimeZone stz = 
		    ((sun.util.calendar.ZoneInfo)tz).getLastRuleInstance( );

			if( stz == null )
			{
			    // No rules means a simple "set Timezone ID".
			    stz = new java.util.SimpleTimeZone(
				tz.getRawOffset( ), tz.getID( ) );
			}

			cal.setTimeZone( stz );
		    }

		    if(ORBRas.isTrcLogging)
		    {
			ORBRas.orbTrcLogger.trace(4112L,
						  this,
	"invokeObjectWriter:901",
			    "WARNING: IBM partner version " +
			    "major=" + major + " and " +
			    "minor=" + minor + ": " +
			    "Only default fields of " +
			    "java.util.Calendar were written");
		    }

		    this.defaultWriteObjectDelegate( );

		    return;
		}
	    }

        try {

	    writeByte(formatVersion);
	    defaultWriteObjectFlagPosition = writeBoolean(false, true);

            if (orbStream2 != null) {
                
                index = orbStream2.get_offset();
            }

	    // START FORMAT VERSION 2 code
	    if (this.formatVersion >= (byte)2)
	    {
		currentEnclose = ENCLOSE_START;
	    }
            // END FORMAT VERSION 2 code

            osc.writeObjectMethod.invoke(obj, writeObjectArglist);

	    if (currentEnclose != ENCLOSE_NONE) {
		endEnclosure();
	    }

        } catch (InvocationTargetException ivex) {

            ORBRas.orbTrcLogger.exception(4104L, 
                                  this, "invokeObjectWriter:938", ivex);

            // The targetException must be an IOException, RuntimeException,
            // or Error.
            Throwable target = ivex.getTargetException();
            if (target instanceof IOException) {
                throw (IOException)target;
            }
            else if (target instanceof RuntimeException) {
                throw (RuntimeException)target;
            }
            else if (target instanceof Error) {
                throw (Error)target;
            } else {
                // Should never get here
                throw new Error("invokeObjectWriter internal error");
            }

        } catch (IllegalAccessException iaex) {

            ORBRas.orbTrcLogger.exception(4104L, 
                                  this, "invokeObjectWriter:951", iaex);

        }
    }

    /**
     * If the class has a writeObject method, it will be used to write
     * the instances of the class.  Otherwise, this method calls
     * {@link outputClassFields outputClassField()} to write out the non-transient
     * fields of this class.
     *
     * @return an object to be processed if it is not null.
     * @throws IOException
     */
    private Object outputObject(Object obj, ObjectStreamClass osc)
	throws IOException
    {
        if (osc.hasWriteObject()) {

            currentClassDesc = osc;
            currentObject = obj;

	    currentEnclose = ENCLOSE_NONE;
            invokeObjectWriter(osc, obj);
            return null;

        } else {

            return outputClassFields(obj, osc, 0);
        }
    }

    /**
     * Writes the fields of obj starting at field index i.
     * 
     * @param obj holds the storefields we are returning to visit.
     * @param osc is the ObjectStreamClass of the object we are processing.
     * @param i represents which field index to visit.
     * @return an object that had to be postponed for further analysis, or null.
     */
    private Object outputClassFields(Object obj, ObjectStreamClass osc, int i)
	throws InvalidClassException
    {
        ObjectStreamField[] store_fields = osc.getFieldsNoCopy();

        for (int x=i; x<store_fields.length; x++) {

            ObjectStreamField field = store_fields[x];

            if (field.isPrimitive()) {

                writePrimField(obj, field);

            } else {

                Object value = getObjectField(obj, field);

                if (writeObjectField(value, field) == CDROutputStream.PENDING_WRITE) {

                    boolean prevMustChunk = orbStream2.getPrevMustChunk();

                    pendingWriteStack.addResumeFields(obj, osc, x, prevMustChunk);
                    return orbStream2.getCurrentObject();
                }
            }
        }

	return null;
    }
            
    /**
     * Pushes a subclass entry for each serializable level of the class
     * hierarchy and then calls {@link outputObject outputObject()} with the
     * topmost serializable superclass of the object passed to it.
     */
    private Object writeSerializable(Object obj, ObjectStreamClass osc)
	throws IOException
    {
	ObjectStreamClass old_osc = osc;
	osc = osc.getSuperclass();

	while (osc != null && osc.isSerializable()) {

	    pendingWriteStack.addSubclass(obj, old_osc);
	    old_osc = osc;

	    osc = osc.getSuperclass();
	}

	return outputObject(obj, old_osc);
    }

    /**
     * Get an object field's value from the object.
     */
    private Object getObjectField(Object obj, ObjectStreamField field)
	    	throws InvalidClassException
    {
        ReflectField reflectField = field.getReflectField();
	if (reflectField == null) {
	    throw new InvalidClassException(field.getClazz().getName(), 
					    "Nonexistent field " + 
					    field.getName());
	}

	Object result = null;
	try {

	    result = reflectField.get(obj);

	} catch (IllegalAccessException ex) {

	    ORBRas.orbTrcLogger.exception(4104L, 
                                  this, "getObjectField:1036", ex);

	    throw new InvalidClassException(field.getClazz().getName(),
					"IllegalAccessException " + 
					field.getName());
	}

	return result;
    }
	    
    /**
     * Writes the value of a non-primitive field.
     *
     * @return an Object that has to be postponed for further analysis.
     */
    private Object writeObjectField(Object obj, ObjectStreamField field)
    {
        ObjectStreamClass oc = field.getObjectStreamClass();

        if (oc.isValueType(orbStream2)) {

            return writeValueType(obj);

        } else if (oc.isRemoteInterface()) {

            Util.writeRemoteObject(orbStream, obj);

        } else if (oc.isAbstractInterface(orbStream2)) {

            return writeAbstractInterface(obj);

        } else if (oc.isAny()) {

		if (orbStream2!=null) return orbStream2.fast_writeAnyOpt(obj);
		Util.writeAny(orbStream, obj);

        } else {

            throw new MARSHAL("Unknown field type " +
                    oc.forClass().getName(), 1229125816, CompletionStatus.COMPLETED_NO);
        }
	return obj;
    }

    /**
     * Writes an abstract interface value.
     */
    private Object writeAbstractInterface(Object obj)
    {

        if (orbStream2 == null) {

            Util.writeAbstractObject(orbStream, obj);
            return obj;
        }

        try {

            obj = Utility.autoConnect(obj, orbStream.orb(), false);

        } catch (org.omg.CORBA.INV_OBJREF iobjrex) {

 	    if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4112L,
                                  this, "writeAbstractInterface1091", iobjrex.toString());
	    }

        }

	return orbStream2.fast_write_abstract_interface(obj);
    }

    /**
     * Writes a valuetype value.
     */
    private Object writeValueType(Object obj)
    {
	try {
	    if (orbStream2 == null) {
		orbStream.write_value((java.io.Serializable)obj);
		return obj;
	    }
	    return orbStream2.fast_write_value((java.io.Serializable)obj);

	} catch (ClassCastException cce) {

	    if (obj instanceof java.io.Serializable) {
		throw cce; // an internal error in our code.
	    } else {
                ORBRas.orbTrcLogger.exception(4104L, 
                                  this, "writeValueType:1112", cce);
                Utility.throwNotSerializableForCorba(obj.getClass().getName());
                return obj;
            }
        }
    }


    /**
     * Write a primitive field value taken from a put-fields map.
     *
     * @param value is the boxed value, or null for the default value.
     * @param field is the ObjectStreamField.
     */
    private void writePrimPutField(Object value, ObjectStreamField field)
    {
        switch (field.getTypeCode()) {

        case 'B':
            // case Byte.TYPE:

            byte valB = (value != null ?
                         ((Byte)value).byteValue() :
                         0);

            orbStream.write_octet(valB);
            break;

        case 'C':
            // case Character.TYPE:

            char valC = (value != null ?
                         ((Character)value).charValue() :
                         0);

            orbStream.write_wchar(valC);
            break;

        case 'D':
            // case Double.TYPE:

            double valD = (value != null ?
                           ((Double)value).doubleValue() :
                           0);

            orbStream.write_double(valD);
            break;

        case 'F':
            // case Float.TYPE:

            float valF = (value != null ?
                          ((Float)value).floatValue() :
                          0);

            orbStream.write_float(valF);
            break;

        case 'I':
            // case Integer.TYPE:

            int valI = (value != null ?
                        ((Integer)value).intValue() :
                        0);

            orbStream.write_long(valI);
            break;

        case 'J':
            // case Long.TYPE:

            long valJ = (value != null ?
                         ((Long)value).longValue() :
                         0);

            orbStream.write_longlong(valJ);
            break;

        case 'S':
            // case Short.TYPE:

            short valS = (value != null ?
                          ((Short)value).shortValue() :
                          0);

            orbStream.write_short(valS);
            break;

        case 'Z':
            // case Boolean.TYPE:

            boolean valZ = (value != null ?
                          ((Boolean)value).booleanValue() :
                          false);

            orbStream.write_boolean(valZ);
            break;

        default:

            throw new IllegalArgumentException("field is not a primitive");
        }
    }
    
    /**
     * Writes a primitive field out to the stream.
     *
     * @param obj the object whose field is written.
     * @param field the ObjectStreamField.
     */
    private void writePrimField(Object obj, ObjectStreamField field)
	    	throws InvalidClassException
    {
        ReflectField reflectField = field.getReflectField();

	if (reflectField == null) {
	    throw new InvalidClassException(field.getClazz().getName(), 
					    "Nonexistent field " + 
					    field.getName());
	}
	
	try {
	    switch (field.getTypeCode()) {

	    case 'B':
		// case Byte.TYPE:

		byte valB = reflectField.getByte(obj);
		orbStream.write_octet(valB);
		break;

	    case 'C':
		// case Character.TYPE:

		char valC = reflectField.getChar(obj);
		orbStream.write_wchar(valC);
		break;

	    case 'D':
		// case Double.TYPE:

		double valD = reflectField.getDouble(obj);
		orbStream.write_double(valD);
		break;
	    
	    case 'F':
		// case Float.TYPE:

		float valF = reflectField.getFloat(obj);
		orbStream.write_float(valF);
		break;

	    case 'I':
		// case Integer.TYPE:

		int valI = reflectField.getInt(obj);
		orbStream.write_long(valI);
		break;

	    case 'J':
		// case Long.TYPE:

		long valJ = reflectField.getLong(obj);
		orbStream.write_longlong(valJ);
		break;
	    
	    case 'S': 
		// case Short.TYPE:

		short valS = reflectField.getShort(obj);
		orbStream.write_short(valS);
		break;

	    case 'Z':
		// case Boolean.TYPE:

		boolean valZ = reflectField.getBoolean(obj);
		orbStream.write_boolean(valZ);
		break;

	    default:

		throw new IllegalArgumentException("field is not a primitive");
	    }

	} catch (IllegalAccessException ex) {

	    ORBRas.orbTrcLogger.exception(4104L, 
                                  this, "writePrimField:1223", ex);

	    throw new InvalidClassException(field.getClazz().getName(),
					"IllegalAccessException " + 
					field.getName());
	}
    }

    /**
     * Writes the fields of the current class from a put-fields map.
     *
     * @param fields  Customized put of fields.
     */
    protected void putClassFields( HashMap fields )
	    	throws IOException
    {
	int currentEnclose_saved = currentEnclose;
	currentEnclose = ENCLOSE_NONE;

        ObjectStreamField[] store_fields = currentClassDesc.getFieldsNoCopy();

        for (int i=0; i<store_fields.length; i++) {

            ObjectStreamField field = store_fields[i];

            Object obj = fields.get(field.getName());

            if (field.isPrimitive()) {

                writePrimPutField(obj, field);

            } else {

                if (writeObjectField(obj, field)
			    == CDROutputStream.PENDING_WRITE) {

			if (!pendingWriteStack.isEmpty()) {
				pendingWriteStack.addRecursionBreak();
			}

                    boolean prevMustChunk = orbStream2.getPrevMustChunk();

                    simpleWriteObjectLoop(orbStream2.getCurrentObject());

                    orbStream2.post_fast_write_value(prevMustChunk);
                }
            }
        }

	currentEnclose = currentEnclose_saved;
    }

    /**
     * Cleans the fields in this class.  Once a stream is finished with
     * it is reset.  This is accomplished by calling this method.
     */
    protected void clearStream()
    {
	pendingWriteStack.reset();

	orbStream = null;
	orbStream2 = null;
	vStream = null;
	formatVersion = 1;
	currentObject = null;
	currentClassDesc = null;
	index = -1;
	defaultWriteObjectFlagPosition = null;
	currentEnclose = ENCLOSE_NONE;
    }


    /**
     * Private class to keep track of information required to 
     * continue suspended object serialization/marshalling.
     */
    private class PendingWrite {
	
	protected static final byte RECURSION_BREAK = (byte)0;
	protected static final byte SUBCLASS = (byte)1;
	protected static final byte BEGIN_FIELDS = (byte)2;
	protected static final byte RESUME_FIELDS = (byte)3;
	protected static final byte RESUME_ARRAY = (byte)4;
	
	/** One of RECURSION_BREAK, SUBCLASS, BEGIN_FIELDS, RESUME_FIELDS, or
	* RESUME_ARRAY. The other variables depend on this setting.
	*/
	protected byte type;
	
	/** The object to continue processing. */
	protected Object obj;
	
	/** The class descriptor for the object. */
	protected ObjectStreamClass classDesc;
	
	/** The current object index. Only valid for RESUME_FIELDS or RESUME_ARRAY. */
	protected int index;
	
	/** The chunking state to restore when resuming. Only RESUME_FIELDS or RESUME_ARRAY. */
	protected boolean mustChunk;  
	
	protected boolean isRecursionBreak()
	{
                return type == RECURSION_BREAK;
	}
	
	protected boolean isSubclass()
	{
                return type == SUBCLASS;
	}
	
	protected boolean isBeginFields()
	{
                return type == BEGIN_FIELDS;
	}
	
	protected boolean isResumeFields()
	{
                return type == RESUME_FIELDS;
	}
	
	protected boolean isResumeArray()
	{
                return type == RESUME_ARRAY;
	}
	
	protected void reset()
	{
		obj = null;
		classDesc = null;
	}
    }
    
    /**
     * A PendingWriteStack is an array-based stack of PendingWrites. It can grow as needed.
     */
    private class PendingWriteStack {
	
	private final static int INIT_SIZE = 8;
	
	private PendingWrite[] pendingWrites = new PendingWrite[INIT_SIZE];
	private int size = 0;
	private int maxDepth = 0;   
	
	protected void reset()
	{
	    if (ORBRas.isTrcLogging) {
            	ORBRas.orbTrcLogger.trace(4112L, 
				  this, 
                                  "reset:1333",
				  "max recursion was " + maxDepth
			);
	    }

	    for (int i = 0; i < maxDepth; i++) {
		if (pendingWrites[i] != null) {
			pendingWrites[i].reset();
		}
	    }
	    if (maxDepth > INIT_SIZE) {
		pendingWrites = (PendingWrite[])ExtendedSystem.resizeArray(INIT_SIZE, pendingWrites, 0, INIT_SIZE);
	    }
	    size = 0;
	    maxDepth = 0;
	}
	
	protected boolean isEmpty()
	{
                return size == 0;
	}
	
	protected void addRecursionBreak()
	{	
		PendingWrite pw = createPendingWrite();
		pw.reset();
		pw.type = PendingWrite.RECURSION_BREAK;
	}
	
	protected void addSubclass(Object obj, ObjectStreamClass classDesc)
	{
		PendingWrite pw = createPendingWrite();
		pw.type = PendingWrite.SUBCLASS;
		pw.obj = obj;
		pw.classDesc = classDesc;
	}
	
	protected void addBeginFields(Object obj, ObjectStreamClass classDesc)
	{
		PendingWrite pw = createPendingWrite();
		pw.type = PendingWrite.BEGIN_FIELDS;
		pw.obj = obj;
		pw.classDesc = classDesc;
	}
	
	protected void addResumeFields(Object obj, ObjectStreamClass classDesc, int index, boolean mustChunk)
	{
		PendingWrite pw = createPendingWrite();
		pw.type = PendingWrite.RESUME_FIELDS;
		pw.obj = obj;
		pw.classDesc = classDesc;
		pw.index = index;
		pw.mustChunk = mustChunk;
	}
	
	protected void addResumeArray(Object obj, ObjectStreamClass classDesc, int index, boolean mustChunk)
	{	
		PendingWrite pw = createPendingWrite();
		pw.type = PendingWrite.RESUME_ARRAY;
		pw.obj = obj;
		pw.classDesc = classDesc;
		pw.index = index;
		pw.mustChunk = mustChunk;
	}
	
	private PendingWrite createPendingWrite()
	{
		if (size == pendingWrites.length) {
			int length = pendingWrites.length;
			int newLength = Math.min(length * 2, length + 50);
			pendingWrites = (PendingWrite[])ExtendedSystem.resizeArray(newLength, pendingWrites, 0, length);

	    		if (ORBRas.isTrcLogging) {
		    		ORBRas.orbTrcLogger.trace(4112L, 
				      this, 
				      "createPendingWrite:1431",
				      "grew from " + length + " to " + newLength
				);
	    		}
		}
		PendingWrite pendingWrite = pendingWrites[size];
		if (pendingWrite == null) {
			pendingWrite = new PendingWrite();
			pendingWrites[size] = pendingWrite;
		}
		size++;
		if (size > maxDepth) {
			maxDepth = size;
		}
		return pendingWrite;
	}
		
	protected PendingWrite getNextPendingWrite()
	{
		if (size == 0) {
			return null;
		}
		size--;
		return pendingWrites[size];
	}
    }
    
    // START FORMAT VERSION 2 support methods

    private void startEnclosure() {

	if (currentEnclose == ENCLOSE_START)
	{
	    String repId = RepositoryId.createForCustomJavaType(
		currentClassDesc.forClass());
	    vStream.start_value(repId);
	    currentEnclose = ENCLOSE_END;
	}
    }

    /** Ends the enclosure.  If we wrote out a valuetype V2 header,
     *  then we must term it.  Otherwise, we must write a 'null'
     *  valuetype (4 bytes of 0), to indicate there is no more data.
     */
    private void endEnclosure() {

	if (currentEnclose == ENCLOSE_END)
	{
	    vStream.end_value();
	}
	else if (currentEnclose == ENCLOSE_START)
	{
	    orbStream.write_long(0);
	}
    }

    // END FORMAT VERSION 2 support methods

} // end of IIOPOutputStream

package com.ibm.rmi.io;

import com.ibm.CORBA.iiop.IOInputStream;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.jvm.ExtendedSystem;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.ObjectInputValidation;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.IndirectionException;
import org.omg.CORBA.portable.ValueInputStream;
import org.omg.CORBA_2_3.portable.InputStream;

public class IIOPInputStream extends InputStreamHook implements IOInputStream {

    private static final String thisClassName = "com.ibm.rmi.io.IIOPInputStream" ;

    /** These are used to track how streamed reading is being done for an object */
    private static final int ENCLOSE_NONE  = 0;
    private static final int ENCLOSE_START = 1;
    private static final int ENCLOSE_END   = 2;
    private static final int ENCLOSE_EMPTY = 3;

    /**
     * This flag indicates if the portable interface objects are to be used.
     */
    public static boolean usePortableInterface = false;

    private static boolean useFVDOnly = false;
    /**
     * This method exists only to be used by the test code to set the internal
     * useFVDOnly flag to true so FVD is used always.
     */
    public static void setTestFVDFlag(boolean flag) {
        useFVDOnly = flag;
    }

    private final Object [] readObjectArglist = new Object[] {this};
    private final PendingReadStack pendingReadStack = new PendingReadStack();
    private final ValueMemberWrapper wrapper = new ValueMemberWrapper();

    /** The ORB stream being read from */
    private InputStream orbStream;
    private CDRInputStream orbStream2;
    private ValueInputStream vStream;
    private byte formatVersion;

    /** A place to keep and then map indirtions to Objects */
    protected Hashtable marshalledObjectTable = null;

    private CodeBase cbSender;

    /**
     * The object currently being read, so that defaultReadObject and readFields
     * can read the fields of that same object from the stream.
     */
    private Object currentObject = null;

    /**
     * The class description of the object currently being read, so that
     * defaultReadObject and readFields can read the fields of that same class.
     */
    private ObjectStreamClass currentClassDesc = null;

    /**
     * After an object has been read via its readObject, then if it has a readResolve()
     * method this records the class description of that object for use in calling
     * it when the object stream is finished using this stream.
     */
    private ObjectStreamClass readResolveClassDesc = null;

    /**
     * current offset in the stream so it can be used as indir if needed
     */
    private int currentOffset;

    /**
     * Before an object is about to be read via its readObject and so call
     * defaultReadObject it needs to know the full value description for that object
     * if the stream is being used in a custom marshal case.
     */
    private FullValueDescription currentFVD = null;

    /**
     * State of the custom marshaled data enclosure of the object being read:
     * ENCLOSE_START before start_value has been called, ENCLOSE_END after it,
     * and ENCLOSE_EMPTY when no custom marshaled data is present.
     */
    private int currentEnclose = ENCLOSE_NONE;

    private Vector callbacks = null;
    private boolean inUse = false;

    // Used to cache the constructor used to create a new object
    private static Hashtable classToCtorCache = new Hashtable();

    private static final Method methodGetSerializableConstructor;
    private static final Method methodGetExternalizableConstructor;
    private static final Method methodAllocateNewObject;
    static {
        final Class[] paramTypes = { Class.class };

        try {
            methodGetSerializableConstructor =
                getDeclaredMethod(java.io.ObjectStreamClass.class,
                                  "getSerializableConstructor",
                                  paramTypes);
            setAccessible(methodGetSerializableConstructor);

            methodGetExternalizableConstructor =
                getDeclaredMethod(java.io.ObjectStreamClass.class,
                                  "getExternalizableConstructor",
                                  paramTypes);
            setAccessible(methodGetExternalizableConstructor);

            methodAllocateNewObject =
                getDeclaredMethod(ExtendedSystem.class,
                                  "allocateNewObject",
                                  paramTypes);
            setAccessible(methodAllocateNewObject);
        } catch (NoSuchMethodException ex) {
            ORBRas.orbTrcLogger.exception(4104L, thisClassName,"<clinit>:2330",ex);
            throw new ExceptionInInitializerError(ex);
        }
    }

    /** No bytes are ever reported as available */
    public final int available() throws IOException {
        return 0;
    }

    /**
     * This has no effect.
     */
    public final void close() throws IOException { }

    public IIOPInputStream() throws IOException {
    }

    public final void setOrbStream(InputStream stream) {
        orbStream = stream;

        if (orbStream instanceof CDRInputStream) {
            orbStream2 = (CDRInputStream)orbStream;
            vStream = (ValueInputStream) orbStream;
            wrapper.setPreferredCL(orbStream2.getClassLoader());
        } else if (stream instanceof ValueInputStream) {
            vStream = (ValueInputStream)stream;
        }

        // Disable the use of the optimized CDR stream path
        if(usePortableInterface){
            orbStream2 = null;
        }
    }

    public final void setSender(CodeBase cb) {
        cbSender = cb;
    }

    private void setFormatVersion(byte ver) {
        formatVersion = ver;
        if (ver > 2) {
            throw new MARSHAL( "Requested stream format not supported",
                                   1330446343,
                                   CompletionStatus.COMPLETED_MAYBE );
        }
        if (ver > 1 && vStream == null) {
            throw new BAD_PARAM( "ORB stream does not support format version",
                                 1330446377,
                                 CompletionStatus.COMPLETED_MAYBE );
        }
    }

    protected HashMap readClassFields()
        throws IOException, ClassNotFoundException
    {
        int enclose = currentEnclose;
        currentEnclose = ENCLOSE_NONE;
        HashMap fields;
        if (currentFVD != null) {
            fields = readClassFields(currentFVD.members);
        } else {
            fields = readClassFields(currentClassDesc.getFieldsNoCopy());
        }
        currentEnclose = enclose;
        return fields;
    }

    /** Called to deserialize the fields for an Object from the stream */
    public final Object readObjectDelegate()
            throws IOException, ClassNotFoundException {
        startEnclosure();

        int enclose = currentEnclose;
        currentEnclose = ENCLOSE_NONE;

        Object obj = null;
        try {
            if (orbStream2 == null) {
                try {
                    obj = orbStream. read_abstract_interface();
                } catch (IndirectionException e) {
                    Integer pos = new Integer(e.offset);
                    obj = marshalledObjectTable.get(pos);
                }
            } else {
                obj = orbStream2.fast_read_abstract_interface();

                if (obj == CDRInputStream.PENDING_READ) {
                    boolean chunked = orbStream2.getPrevIsChunked();
                    currentOffset = orbStream2.getValueIndirection();
                    int offset = currentOffset;

                    if (!pendingReadStack.isEmpty()) {
                        pendingReadStack.addRecursionBreak();
                    }

                    obj = simpleReadObjectLoop(obj);
                    obj = doPostReadProcessing(obj, chunked, offset);
                }
            }

        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                currentEnclose = enclose;
                OptionalDataException ode = getOptionalDataException(true);
                ode.initCause(e);
                throw ode;
            } else {
                throw e;
            }
        }

        currentEnclose = enclose;
        return obj;
    }

    private Object simpleReadObjectInternal(Class expectedType,
                                            String repositoryID)
            throws ClassNotFoundException, IOException {
        if (expectedType == null) {
            RepositoryId rid = RepositoryId.cache.getId(repositoryID);
            if (rid.isSequence()) {
                return readArray(expectedType);
            } else {
                return inputObjectFVD(null, repositoryID, null);
            }
        } else if (expectedType.isArray()) {
            return readArray(expectedType);
        } else {
            ObjectStreamClass osc = ObjectStreamClass.lookup(expectedType);
            if (osc.isExternalizable()) {
                return readExternalizable(osc, expectedType);
            } else if (osc.isSerializable()) {
                return readSerializable(osc, repositoryID);
            } else {
                throw new MARSHAL(expectedType.getName() +
                                      " is not Serializable and not Externalizable",
                                  1229125874,
                                  CompletionStatus.COMPLETED_NO);
            }
        }
    }

    public final Object simpleReadObject(Class expectedClass, String repositoryID,
                                         int offset) {
        if (ORBRas.isTrcLogging) {ORBRas.orbTrcLogger.entry(4100L, this, "simpleReadObject:335",expectedClass);};
        currentOffset = offset;
        boolean saveInUse = false;
        if (!inUse) {
            saveInUse = true;
            inUse = true;
        }

        Object obj = null;

        try {
            if (!pendingReadStack.isEmpty()) {
                pendingReadStack.addRecursionBreak();
            }

            obj = simpleReadObjectInternal(expectedClass, repositoryID);
            obj = simpleReadObjectLoop(obj);

            if (readResolveClassDesc != null)
                obj = readResolveClassDesc.readResolve(obj);

            if (saveInUse) {
                doValidation();
            }
        } catch (ClassNotFoundException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "simpleReadObject:367",e);
            throw new MARSHAL(e.getMessage(),
                              1229125808,
                              CompletionStatus.COMPLETED_NO);
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "simpleReadObject:375",e);
            throw new MARSHAL(e.getMessage(),
                              1229125809,
                              CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging) {ORBRas.orbTrcLogger.exit(4100L, this, "simpleReadObject:385",((obj==null) ? null : obj.getClass()));};
        return obj;
    }

    private Object simpleReadObjectLoop(Object obj)
            throws ClassNotFoundException, IOException {
        while (true) {

            if (obj == CDRInputStream.PENDING_READ) {
                // Found an indirection in the middle of deserializing an object
                String id = orbStream2.getRepositoryIDString();
                Class expectedClass = orbStream2.getValueClass();
                obj = simpleReadObjectInternal(expectedClass, id);
                continue;
            }

            PendingRead pendingRead = pendingReadStack.getNextPendingRead();

            if ( (pendingRead == null) || pendingRead.isRecursionBreak()) {
                break;
            }

            // Resuming the continuation for an interrupted deserialization
            obj = continueSimpleReadObject(obj, pendingRead);
        }

        return obj;
    }

    private final Object continueSimpleReadObject(Object obj, PendingRead pr)
            throws IOException, ClassNotFoundException {
        Object prObj = pr.obj;
        ObjectStreamClass prClassDesc = pr.classDesc;
        FullValueDescription prFullValueDesc = pr.fvd;

        if (pr.isSubclass()) {
            // readSerializable() was interrupted by an indirection
            if (prFullValueDesc == null) {
                obj = inputObjectUsingClassDesc(prObj, prClassDesc);
            } else {
                obj = inputObjectUsingFVD(prObj, prFullValueDesc, prClassDesc);
            }

        } else if (pr.isBeginFields()) {
            // defaultReadObject() or readFields() was interrupted by an indirection
            if (prFullValueDesc == null) {
                obj = inputClassFields(prObj, prClassDesc, 0);
            } else {
                obj = inputClassFields(prObj, prClassDesc, prFullValueDesc, 0);
            }

        } else {
            obj = doPostReadProcessing(obj, pr.isChunked, pr.offset);
            int pos = pr.index;

            if (pr.isResumeFields()) {
                inputObjectField(prObj, obj,
                        prClassDesc.getFieldsNoCopy()[pos]);

                if (prFullValueDesc == null) {
                    obj = inputClassFields(prObj, prClassDesc, pos + 1);
                } else {
                    int fvdPos = pr.fvdIndex;
                    obj = inputClassFields(prObj, prClassDesc,
                            prFullValueDesc, fvdPos + 1);
                }

            } else if (pr.isResumeArray()) {
                Object[] array = (Object[])prObj;

                if (array == null) {
                    obj = inputArray(array, prClassDesc, pos - 1);
                } else {
                    array[pos] = obj;
                    obj = inputArray(array, prClassDesc, pos + 1);
                }

            } else {
                // This should never happen
                throw new MARSHAL("Unknown PendingRead type",
                                  1229125826,
                                  CompletionStatus.COMPLETED_NO);
            }
        }

        return obj;
    }

    private void doValidation() throws InvalidObjectException {

        // Invoke the validator that were registered with the call to registerValidation
        if (callbacks != null && callbacks.size() > 0){
            Comparator comparator = (Comparator)callbacks.firstElement();
            Collections.sort(callbacks,comparator);

            for (Iterator i = callbacks.iterator(); i.hasNext();) {
                ObjectValidation v = (ObjectValidation)i.next();
                try {
                    v.obj.validateObject();
                } catch (InvalidObjectException e) {
                    throw e;
                } catch (Throwable t) {
                    InvalidObjectException inve = new InvalidObjectException(t.toString());
                    inve.initCause(t);
                    throw inve;
                }
            }
        }
    }

    /**
     * This is overridden here to ensure that it is not called instead of
     * readObjectDelegate as it does not handle object indirection.
     */
    protected final Object readObjectOverride()
            throws OptionalDataException, ClassNotFoundException, IOException {
        return this.readObjectDelegate();
    }

    /** Used to deserialize the fields of a class during custom reading */
    public final void defaultReadObject()
            throws IOException, ClassNotFoundException, NotActiveException {
        if (currentObject == null || currentClassDesc == null)
            throw new NotActiveException("defaultReadObject");

        // Save the previous settings and restore when finished
        int enclose = currentEnclose;
        currentEnclose = ENCLOSE_NONE;

        if (orbStream2 == null) {
            if (currentFVD == null) {
                inputClassFields(currentObject, currentClassDesc, 0);
            } else {
                inputClassFields(currentObject, currentClassDesc, currentFVD, 0);
            }
        } else {
            if (!pendingReadStack.isEmpty())
                pendingReadStack.addRecursionBreak();

            if (currentFVD == null) {
                pendingReadStack.addBeginFields(currentObject, currentClassDesc, null);
            } else {
                pendingReadStack.addBeginFields(currentObject, currentClassDesc, currentFVD);
            }

            simpleReadObjectLoop(currentObject);
        }

        currentEnclose = enclose;
    }

    /** This is used to read the next byte from the stream */
    public final int read() throws IOException {
        try {
            startEnclosure();
            return orbStream.read_octet() << 0 & 0xff;
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                // We just read until it encounters something besides
                // primitives
                return -1;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read:594",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a sequence of bytes from the stream */
    public final int read(byte[] val, int begin, int length)
            throws IOException {
        try {
            startEnclosure();
            orbStream. read_octet_array(val, begin, length);
            return length;
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                // We just read until it encounters something besides
                // primitives
                return -1;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read:615",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a boolean value from the stream */
    public final boolean readBoolean() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_boolean();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readBoolean:638",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a signed byte value from the stream */
    public final byte readByte() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_octet();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readByte:660",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a character value from the stream */
    public final char readChar() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_wchar();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readChar:682",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a double value from the stream */
    public final double readDouble() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_double();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readDouble:704",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a float value from the stream */
    public final float readFloat() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_float();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readFloat:726",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * This is used to fill the passed in array with the an equivalent number of
     * bytes read from the stream.
     */
    public final void readFully(byte[] val) throws IOException {
        this.readFully(val, 0, val.length);
    }

    /**
     * This is used to fill the passed in array from startOffset to length
     * with the an equivalent number of bytes read from the stream.
     */
    public final void readFully(byte[] val, int startOff, int len)
            throws IOException {
        try {
            startEnclosure();
            orbStream. read_octet_array(val, startOff, len);
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readFully:756",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read an integer value from the stream */
    public final int readInt() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_long();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readInt:778",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is deprecated and not supported */
    public final String readLine() throws IOException {
        throw new IOException("Method readLine not supported");
    }

    /** This is used to read a long value from the stream */
    public final long readLong() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_longlong();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readLong:805",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a short value from the stream */
    public final short readShort() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_short();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readShort:827",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** There is no stream header to read */
    protected final void readStreamHeader()
            throws IOException, StreamCorruptedException {
    }

    /** This is used to read an unsigned byte value from the stream */
    public final int readUnsignedByte() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_octet() << 0 & 0xff;
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readUnsignedByte:855",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read an unsigned short value from the stream */
    public final int readUnsignedShort() throws IOException {
        try {
            startEnclosure();
            return orbStream. read_ushort() << 0 & 0xFFFF;
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readUnsignedShort:877",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    /** This is used to read a String value from the stream */
    public final String readUTF() throws IOException {
        try {
            startEnclosure();
            if(orbStream instanceof PartnerVersion)
            {
                if(PartnerVersionUtil.sendJavaCharAsIDLChar( ((PartnerVersion)orbStream).getPartnerMajor(),
                         ((PartnerVersion)orbStream).getPartnerMinor()))
                    return orbStream.read_string();
                else
                    return orbStream.read_wstring();
            }
            return orbStream.read_wstring();
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readUTF:906",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    public final void registerValidation(ObjectInputValidation obj, int prio)
            throws NotActiveException, InvalidObjectException {

        if (currentObject == null || currentClassDesc == null) {
            throw new NotActiveException("registerValidation");
        } else if (obj == null) {
            throw new InvalidObjectException("object is null");
        }

        if (callbacks==null) {
            callbacks = new Vector();
        }

        ObjectValidation r = new ObjectValidation(obj,prio);
        callbacks.add(r);
    }

    /** Not supported by this stream */
    protected final Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        throw new IOException("Method resolveClass not supported");
    }

    /** Not supported by this stream */
    protected final Object resolveObject(Object obj)
            throws IOException {
        throw new IOException("Method resolveObject not supported");
    }

    /**
     * Read in a sequence of bytes, however do not store them in any array but simply
     * move the streams read position to another point in the stream.
     */
    public final int skipBytes(int len)
            throws IOException {
        try {
            startEnclosure();
            byte[] junk = new byte[len];
            orbStream. read_octet_array(junk, 0, len);
            return len;
        } catch (MARSHAL e) {
            if (e.minor == 1330446344) {
                EOFException ex = new EOFException();
                ex.initCause(e);
                throw ex;
            } else throw e;
        } catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "skipBytes:956",e.toString(),e);
            throw new IOException(e.getMessage());
        }
    }

    ////////////////////////////////////////////////////
    // Used only for reading input objects from a stream from the ORB
    ////////////////////////////////////////////////////
    private Object readExternalizable(ObjectStreamClass desc, Class ext)
            throws IOException, ClassNotFoundException {
        if (ORBRas.isTrcLogging) {ORBRas.orbTrcLogger.entry(4100L, this, "readExternalizable:973",ext);};
        Object obj = null;

        try {
            obj = allocateNewExternalizableObject(ext);
        } catch (java.lang.NoSuchMethodError e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readExternalizable:982",e.toString(),e);
            throw new InvalidClassException(ext.getName(),
                    "NoSuchMethodError accessing no-arg constructor");
        }

        addToCache(obj);

        int enclose = currentEnclose;
        currentEnclose = ENCLOSE_NONE;

        // Skip the format version byte
        readByte();

        // With this the serialized data can now be read and the external can be called to get the
        // data from the stream into the external format itself
        ((Externalizable)obj).readExternal(this);

        currentEnclose = enclose;
        readResolveClassDesc = desc;

        if (ORBRas.isTrcLogging) {ORBRas.orbTrcLogger.exit(4100L, this, "readExternalizable:1006",((obj==null)?null:obj.getClass()));};

        return obj;
    }

    private Object readSerializable(ObjectStreamClass desc, String type_id)
            throws IOException, ClassNotFoundException {

        Object obj = null;

        Class ext = desc.forClass();

        // Alloates the new object without running its super's constructor
        try {
            obj = allocateNewSerializableObject(ext);
        } catch (java.lang.NoSuchMethodError e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "readSerializable:1029",e.toString(),e);
            throw new InvalidClassException(ext.getName(),
                    "NoSuchMethodError accessing no-arg constructor");
        }

        // Place the newly allocated object into the cache
        addToCache(obj);

        String dRId = RepositoryId.createForAnyType(ext);
        boolean pre13Rid = dRId.equals(type_id);

        if (useFullValueDescription(ext,pre13Rid,type_id)) {
            return inputObjectFVD(obj, type_id, desc);
        }

        return inputObjectClassDesc(obj,desc);
    }

    /**
     * This is used to start reading the input from the ORB stream for an
     * array type.
     *
     * The actual elements are read either by readPrimArray or by inputArray.
     */
    private Object readArray(Class expectedType)
            throws InvalidClassException {
        final int len = orbStream. read_ulong();

        if (len < 0) {
            throw new MARSHAL("Invalid array length " + len,
                              0,
                              CompletionStatus.COMPLETED_NO);
        }

        if (expectedType == null) {
            return inputArray(null, null, len);
        }

        Class arrayType = expectedType.getComponentType();

        if (arrayType.isPrimitive()) {
            Object array = readPrimArray(arrayType, len);
            addToCache(array);
            readResolveClassDesc = null;
            return array;
        } else {
            Object[] array = (java.lang.Object[]) java.lang.reflect.Array.newInstance(
                    arrayType, len);
            addToCache(array);
            ObjectStreamClass desc = ObjectStreamClass.lookup(arrayType);
            return inputArray(array, desc, 0);
        }
    }

    /**
     * Reads the elements of an array of objects from the stream, starting at
     * the given position; a null array means its elements are skipped.
     */
    private Object inputArray(Object[] array, ObjectStreamClass desc, int pos)
            throws InvalidClassException {
        if (array == null) {
            return skipArray(pos);
        } else if (desc.isValueType(orbStream2)) {
            return readValueArray(array, desc, pos);
        } else if (desc.isAny()) {
            return readObjectArray(array, desc, pos);
        } else if (desc.isRemoteInterface()) {
            return readRemoteInterfaceArray(array, desc, pos);
        } else if (desc.isAbstractInterface(orbStream2)) {
            return readAbstractInterfaceArray(array, desc, pos);
        } else {
            throw new MARSHAL("Unknown array type " + desc.forClass().getName(),
                              1229125771,
                              CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Records a newly read object so that later indirections to the current
     * offset resolve to it.
     */
    private void addToCache(Object obj) {
        if (orbStream2 == null) {
            if (marshalledObjectTable == null) {
                marshalledObjectTable = new Hashtable();
            }
            Integer wOffset = new Integer(currentOffset);
            marshalledObjectTable.put(wOffset, obj);
        } else orbStream2.addToValueCache(obj);
    }

    /**
     * This method is used to skip array elements when the array itself is null.
     */
    private Object skipArray(int pos) {
        for (int i = pos; i > 0; i--) {
            if (orbStream2 != null) {
                try {
                    Object curObj = orbStream2.fast_read_value((Class) null);
                    if (curObj == CDRInputStream.PENDING_READ) {
                        boolean chunked = orbStream2.getPrevIsChunked();
                        pendingReadStack.addResumeArray(null, null, i,
                                                        chunked, -1);
                        return curObj;
                    }
                } catch (IndirectionException ignored) {}
            } else {
                try {
                    orbStream. read_value((Class) null);
                } catch (IndirectionException ignored) {}
            }
        }

        readResolveClassDesc = null;
        return null;
    }

    private Object readValueArray(Object[] array, ObjectStreamClass desc, int pos)
            throws InvalidClassException {
        Object value  = null;
        Class arrayType = desc.forClass();

        for (int i = pos; i < array.length; i++) {
            value = readValueType(arrayType);

            if (value == CDRInputStream.PENDING_READ) {
                boolean chunked = orbStream2.getPrevIsChunked();
                currentOffset = orbStream2.getValueIndirection();
                pendingReadStack.addResumeArray(array, desc, i,
                                                chunked, currentOffset);
                return value;
            }

            array[i] = value;
        }

        readResolveClassDesc = null;
        return array;
    }

    private Object readObjectArray(Object[] array, ObjectStreamClass desc, int pos) {
        Object value = null;

        for (int i = pos; i < array.length; i++) {
            value = readAny();

            if (value == CDRInputStream.PENDING_READ) {
                boolean chunked = orbStream2.getPrevIsChunked();
                currentOffset = orbStream2.getValueIndirection();
                pendingReadStack.addResumeArray(array, desc, i,
                                                chunked, currentOffset);
                return value;
            }

            array[i] = value;
        }

        readResolveClassDesc = null;
        return array;
    }

    private Object readAbstractInterfaceArray(Object[] array, ObjectStreamClass desc, int pos) {
        Class arrayType = desc.forClass();
        Object value = null;

        for (int i = pos; i < array.length; i++) {
            value = readAbstractInterface(arrayType);

            if (value == CDRInputStream.PENDING_READ) {
                boolean chunked = orbStream2.getPrevIsChunked();
                currentOffset = orbStream2.getValueIndirection();
                pendingReadStack.addResumeArray(array, desc, i,
                                                chunked, currentOffset);
                return value;
            }

            array[i] = value;
        }

        readResolveClassDesc = null;
        return array;
    }

    private Object readRemoteInterfaceArray(Object[] array, ObjectStreamClass desc, int pos) {
        Class arrayType = desc.forClass();
        Class stubType = getStubClass(arrayType);
        Object value = null;

        for (int i = pos; i < array.length; i++) {
            value = readRemoteInterface(arrayType, stubType);
            array[i] = value;
        }

        // Added to null this out so any new readResolve is picked up
        readResolveClassDesc = null;
        return array;
    }

    /**
     * This is used to read an array of the given primitive type and length
     * from the stream.
     */
    private Object readPrimArray(Class arrayType, int len) {
        if (arrayType == int.class) {
            int[] array = new int[len];
            orbStream. read_long_array(array, 0, len);
            return array;
        } else if (arrayType == byte.class) {
            byte[] array = new byte[len];
            orbStream. read_octet_array(array, 0, len);
            return array;
        } else if (arrayType == boolean.class) {
            boolean[] array = new boolean[len];
            orbStream. read_boolean_array(array, 0, len);
            return array;
        } else if (arrayType == long.class) {
            long[] array = new long[len];
            orbStream. read_longlong_array(array, 0, len);
            return array;
        } else if (arrayType == float.class) {
            float[] array = new float[len];
            orbStream. read_float_array(array, 0, len);
            return array;
        } else if (arrayType == double.class) {
            double[] array = new double[len];
            orbStream. read_double_array(array, 0, len);
            return array;
        } else if (arrayType == short.class) {
            short[] array = new short[len];
            orbStream. read_short_array(array, 0, len);
            return array;
        } else if (arrayType == char.class) {
            boolean oldChar = false;
            if(orbStream instanceof PartnerVersion)
                oldChar = PartnerVersionUtil.useOldChar
                (((PartnerVersion)orbStream).getPartnerMajor(),
                      ((PartnerVersion)orbStream).getPartnerMinor());
   
            char[] array = new char[len];
            if(oldChar)
                orbStream. read_char_array(array, 0, len);
            else
                orbStream. read_wchar_array(array, 0, len);
            return array;
        } else {
            throw new Error("Invalid primitive type: " + arrayType.getName());
        }
    }

    private boolean useFullValueDescription(Class cl, boolean pre13Rid,String repositoryId) throws IOException {
        if (useFVDOnly)
            return true;
        boolean prevSUIDCompatability = false;

        if (orbStream2 != null) {
            prevSUIDCompatability = orbStream2.getOldSUID();
        }
        // If a pre13Rid is  correct then no need for FullValueDescription
        // Note: if prevSUIDCompatability then skip this check
        if (pre13Rid && !prevSUIDCompatability)
            return false;

        // If serialVersionUID and fields match, then use Class Descriptor else FullValueDescriptor
        return RepositoryId.useFullValueDescription(cl,repositoryId,prevSUIDCompatability);
    }

    /**
     * This is used for reading the data from the stream for a Serializable or Externalizable
     * that uses standard Java serialization.
     */
    private Object inputObjectClassDesc(Object obj, ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {

        ObjectStreamClass descIn = desc;
        ObjectStreamClass descSuper = descIn.getSuperclass();
        while( descSuper != null && descSuper.isSerializable()) {
            pendingReadStack.addSubclass(obj, descIn, null);
            descIn = descSuper;
            descSuper = descIn.getSuperclass();
        }

        return inputObjectUsingClassDesc(obj, descIn);
    }

    private Object inputObjectUsingClassDesc(Object objIn, ObjectStreamClass descIn)
            throws IOException, ClassNotFoundException {

        boolean consumedOldRMI13OptionalDataForCustomSerializedData = true;
        Object obj = objIn;

        // This will be done for any class that has its own writeObject and readObject
        // The other more Java efficient case is handled later when and if defaultWriteObject
        // gets called for this class.
        currentEnclose = ENCLOSE_NONE;
        if (descIn.hasWriteObject()) {

            // This reader might need to know about the stream format later
            setFormatVersion(readByte());

            consumedOldRMI13OptionalDataForCustomSerializedData = readBoolean();
            // If the remote is using CORBA2.3 then set this reader for that encoding
            if (formatVersion >= 2) {
               currentEnclose = ENCLOSE_START;
            }
        }

        // Used if defaultReadObject is called for the deserialization of the fields
        currentFVD = null;

        currentObject = obj;
        currentClassDesc = descIn;

        // Executes the readObject method already called for the object and handed off in this code
        if (invokeObjectReader(currentClassDesc, currentObject, currentClassDesc.hasWriteObject())) {
            // Save the current class desc as one we will use to call readResolve on.
            readResolveClassDesc = descIn;
        } else if ((orbStream2 != null) &&
                (!PartnerVersionUtil.consumeDefaultFields(
                        this.orbStream2.getPartnerMajor(),
                        this.orbStream2.getPartnerMinor()))
                && (!consumedOldRMI13OptionalDataForCustomSerializedData)) {

            // The older partner wrote only the custom data indicator and nothing
            // else for this class, so no fields are read. Set readResolveClassDesc
            // so the value is finished here.
            readResolveClassDesc = currentClassDesc;
        } else if (currentEnclose != ENCLOSE_NONE) {

            int enclose = currentEnclose;

            if (!pendingReadStack.isEmpty())
                pendingReadStack.addRecursionBreak();

            pendingReadStack.addBeginFields(currentObject, currentClassDesc, null);

            simpleReadObjectLoop(currentObject);
            currentEnclose = enclose;
        } else {
            // Read in the fields using the current class descriptor and accept any
            // fields that can be auto assigned to the current object
            obj = inputClassFields(currentObject, currentClassDesc, 0);
        }

        if (currentEnclose != ENCLOSE_NONE) {
            endEnclosure();
        }

        return obj;
    }

    /**
     * This is used to read an object from the stream using the Full Value Description
     * provided by the appropriate Sending Context implementation for this object.   This
     * is used to handle the determination of custom marshaling within the stream.
     */
    private Object inputObjectFVD(Object obj, String typeId,
                                  ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {

        // Checks the internally kept way to access the FullValueDescription
        if (cbSender == null) {
            if (orbStream2 != null)  cbSender = orbStream2.getFVDCodeBase();

            if (cbSender == null) {
                IOException ioe = new IOException("No sending context");
                ORBRas.orbTrcLogger.trace(4104L, this, "inputObjectFVD:1408",ioe.toString()+" "+
                        typeId+" "+(desc == null ? null : desc.getName()),ioe);
                throw ioe;
            }
        }

        // If the cbSender could be used now find the FullValueDescription
        // for the object
        FullValueDescription fvdIn = cbSender.meta(typeId);

        // Each base value description is queued as a subclass read, the
        // most basic one is read first
        while (true) {
            FullValueDescription fvdCur = fvdIn;
            RepositoryId rid = RepositoryId.cache.getId(fvdCur.id);

            ObjectStreamClass descIn;
            for (descIn=desc;
                 descIn!=null;
                 descIn = descIn.getSuperclass()) {
                if (!descIn.isSerializable()) {
                    descIn = null;
                    break;
                }
                if (descIn.forClass().getName().equals(rid.getClassName())) {
                    desc = descIn;
                    break;
                }
            }

            if (fvdIn.base_value == null ||
                    fvdIn.base_value.length() == 0 ||
                    (fvdIn = cbSender.meta(fvdIn.base_value)) == null) {
                return inputObjectUsingFVD(obj, fvdCur, descIn);
            }

            pendingReadStack.addSubclass(obj, descIn, fvdCur);
        }
    }

    /**
     * This is used for reading the data from the stream for any type other
     * than a Java Serializable or Externalizable and which may have a Full Value
     * Description to describe it.
     */
    private Object inputObjectUsingFVD(Object objIn, FullValueDescription fvdIn,
                                       ObjectStreamClass descIn)
            throws IOException, ClassNotFoundException {

        Object obj = objIn;

        if (descIn == null) {
            if (fvdIn.is_custom) {
                throw new MARSHAL("Custom marshaling (4) Sender's class does not match local class",
                                  1229125769,
                                  CompletionStatus.COMPLETED_NO);
            }

            skipFields(fvdIn.members);
            return obj;
        }

        currentEnclose = ENCLOSE_NONE;

        // A FullValueDescription could match a Serializable, but one that needs special
        // processing between the sender and receiver
        if (fvdIn.is_custom) {

            // This reader might need to know about the stream format
            setFormatVersion(readByte());

            boolean consumedCustomWritesByte = readBoolean();
            // If the remote is using CORBA2.3 then set this reader for that encoding
            if (formatVersion >= 2) {
            	currentEnclose = ENCLOSE_START;
            }
        }

        currentFVD = fvdIn;

        // Find out if there is any current object to work with
        // For readFields then this will be null as we are building a HashMap to return
        currentObject = obj;
        currentClassDesc = descIn;

        // When readObject is found here this must return as this was meant only for
        // custom marshaling and so keeping the fields is irrelevant
        if (invokeObjectReader(currentClassDesc, currentObject, fvdIn.is_custom)) {
            readResolveClassDesc = descIn;
        } else {
            // Try to keep the fields since this can match to a Serializable
            if (currentEnclose != ENCLOSE_NONE) {
                int enclose = currentEnclose;

                if (!pendingReadStack.isEmpty())
                    pendingReadStack.addRecursionBreak();

                pendingReadStack.addBeginFields(currentObject, currentClassDesc, currentFVD);

                simpleReadObjectLoop(currentObject);
                currentEnclose = enclose;
            } else {
                // Try to keep the fields since this can match to a Serializable
                obj = inputClassFields(currentObject, currentClassDesc, fvdIn, 0);
            }

            if (ORBRas.isTrcLogging) {
                if (fvdIn.is_custom) {
                    ORBRas.orbTrcLogger.trace(4112L, this, "inputObjectUsingFVD:1518",
                            "Local class for "+RepositoryId.cache.getId(fvdIn.id)+
                                     " not custom marshal capable whereas remote class is.");
                }
            }
        }

        if (currentEnclose != ENCLOSE_NONE) {
            endEnclosure();
        }

        return obj;
    }

    private boolean invokeObjectReader(ObjectStreamClass desc, Object obj, boolean useCCS) throws ClassNotFoundException, IOException {
        if (desc.readObjectMethod == null) {
            return false;
        }
        try {
            if (!useCCS) currentEnclose = ENCLOSE_EMPTY;

            // For some partner versions java.util.Calendar can only be read
            // through its default fields; this is decided from the partner
            // version of the stream.

            // First, get the class name for the desc we are working with
            String classNameDesc = desc.getName();

            if (classNameDesc.equals("java.util.Calendar") && orbStream instanceof PartnerVersion) {
                // Then, get the partner major and minor version.
                short major = ((PartnerVersion)orbStream).getPartnerMajor();
                short minor = ((PartnerVersion)orbStream).getPartnerMinor();
                // Check to see if we need to use "old" java.util.Calendar
                if (PartnerVersionUtil.needAnOldCalendar(major, minor)) {
                    // If yes, do not call the readObject() method for this
                    // desc. Just read the default fields explicitly.
                    if(ORBRas.isTrcLogging)ORBRas.orbTrcLogger.trace(4112L, this, "invokeObjectReader:1571","WARNING: IBM partner version major="+major+" and minor="+minor+": Only default fields of java.util.Calendar were read");
                    defaultReadObject();
                    return true;
                }
            }
            desc.readObjectMethod.invoke(obj, readObjectArglist);
            return true;
        } catch (java.lang.reflect.InvocationTargetException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "invokeObjectReader:1586",e);
            Throwable t = e.getTargetException();
            if (t instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) t;
            } else if (t instanceof IOException) {
                throw (IOException) t;
            } else if (t instanceof java.lang.RuntimeException) {
                throw (java.lang.RuntimeException) t;
            } else if (t instanceof java.lang.Error) {
                throw (java.lang.Error) t;
            } else {
                throw new java.lang.Error("internal error");
            }
        } catch (java.lang.IllegalAccessException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "invokeObjectReader:1601",e);
            return false;
        }
    }


    protected void clearStream() {
        pendingReadStack.reset();
        wrapper.reset();

        orbStream  = null;
        orbStream2 = null;
        vStream    = null;
        formatVersion = 0;

        if (marshalledObjectTable != null)
            marshalledObjectTable.clear();
        cbSender = null;

        currentObject = null;
        currentClassDesc = null;
        readResolveClassDesc = null;

        currentOffset = 0;

        currentFVD = null;
        currentEnclose = ENCLOSE_NONE;

        if (callbacks!=null) callbacks.clear();
        inUse = false;
    }

    private Object readPrimGetField(ObjectStreamField osf)
            throws IOException {

        switch (osf.getTypeCode()) {
        case 'Z':
            {
                boolean val = orbStream. read_boolean();
                return new java.lang.Boolean(val);
            }
        case 'B':
            {
                byte val = orbStream. read_octet();
                return new java.lang.Byte(val);
            }
        case 'C':
            {
                char val = orbStream. read_wchar();
                return new java.lang.Character(val);
            }
        case 'S':
            {
                short val = orbStream. read_short();
                return new java.lang.Short(val);
            }
        case 'I':
            {
                int val = orbStream. read_long();
                return new java.lang.Integer(val);
            }
        case 'J':
            {
                long val = orbStream. read_longlong();
                return new java.lang.Long(val);
            }
        case 'F':
            {
                float val = orbStream. read_float();
                return new java.lang.Float(val);
            }
        case 'D':
            {
                double val = orbStream. read_double();
                return new java.lang.Double(val);
            }
        default:
            InvalidClassException ex =
                    new InvalidClassException(osf.getObjectStreamClass().getName());
            throw ex;
        }
    }

    private HashMap readClassFields(ObjectStreamField [] fields)
        throws IOException, ClassNotFoundException
    {
        final HashMap get = new HashMap();
        Object obj = null;

        for (int i=0; i<fields.length; i++) {
            ObjectStreamField osf = fields[i];
            if (osf.isPrimitive()) {
                obj = readPrimGetField(osf);
            } else {
                obj = readObjectField(osf.getObjectStreamClass());

                if (obj == CDRInputStream.PENDING_READ) {
                    boolean chunked = orbStream2.getPrevIsChunked();
                    currentOffset = orbStream2.getValueIndirection();
                    int offset = currentOffset;

                    if (!pendingReadStack.isEmpty())
                        pendingReadStack.addRecursionBreak();

                    obj = simpleReadObjectLoop(obj);
                    obj = doPostReadProcessing(obj, chunked, offset);
                }
            }

            get.put(osf.getName(), obj);

        }
        return get;
    }

    private HashMap readClassFields(ValueMember [] vms)
        throws IOException, ClassNotFoundException
    {
        final HashMap get = new HashMap();
        Object obj = null;

        // If the fields aren't there in the stream then they can't be set
        // These need to be processed in the order given in field, but one must make sure
        // to advance in the input stream by getting the data by reading by the order in the other object
        // (old, remote, what have you).
        ObjectStreamClass fromClass = currentClassDesc;

        for (int i=0; i<vms.length; i++) {
            ValueMember vm = vms[i];
            ObjectStreamField field = fromClass.getField(vm);
            if (field == null) {
                skipField(vm);
            } else {
                if (field.isPrimitive()) {
                    obj = readPrimGetField(field);
                } else {
                    wrapper.setValueMember(vm);
                    obj = readObjectField(wrapper);

                    if (obj == CDRInputStream.PENDING_READ) {
                        boolean chunked = orbStream2.getPrevIsChunked();
                        currentOffset = orbStream2.getValueIndirection();
                        int offset = currentOffset;

                        if (!pendingReadStack.isEmpty())
                            pendingReadStack.addRecursionBreak();

                        obj = simpleReadObjectLoop(obj);
                        obj = doPostReadProcessing(obj, chunked, offset);
                    }
                }
                get.put(field.getName(), obj);
            }
        }

        return get;
    }

    /**
     * This is used during deserialization to read the fields of a serializable
     * from the given position using the local class description.
     */
    private Object inputClassFields(Object objIn, ObjectStreamClass currentClassDesc, int pos)
            throws InvalidClassException, StreamCorruptedException,
            java.lang.ClassNotFoundException, java.io.IOException {

        Object obj = objIn;
        ObjectStreamField [] fields = currentClassDesc.getFieldsNoCopy();

        // If the fields aren't there in the stream then they can't be set
        // These need to be processed in the order given in field, but one must make sure
        // to advance in the input stream by getting the data by reading by the order in the other object
        // (old, remote, what have you).
        for (int i=pos; i<fields.length; i++) {
            ObjectStreamField field = fields[i];
            if (field.isPrimitive()) {
                inputPrimitiveField(objIn,field);
            } else {
                obj = readObjectField(field.getObjectStreamClass());

                if (obj == CDRInputStream.PENDING_READ) {
                    boolean chunked = orbStream2.getPrevIsChunked();
                    currentOffset = orbStream2.getValueIndirection();

                    pendingReadStack.addResumeFields(objIn, currentClassDesc, i,
                                                     chunked, currentOffset);
                    return obj;
                }

                inputObjectField(objIn,obj,field);
            }
        }

        readResolveClassDesc = currentClassDesc;
        return objIn;
    }

    /** Assigns the object to the field in the object being de-serialized */
    private void inputObjectField(Object objIn, Object obj, ObjectStreamField field)
            throws InvalidClassException {

        ReflectField rfield = field.getReflectField();

        if (objIn == null || rfield == null || obj == null) return;
        try {
            rfield.set(objIn, obj);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "inputObjectField:1822",e);
            InvalidClassException e2 =
                 new InvalidClassException(obj.getClass().getName(),
                                           "Assigning instance to field " +
                                           field.getField().getName() +
                                           " of type " +
                                           field.getType().getName());
            e2.initCause(e);
            throw e2;
        }
    }

    /**
     * This is used during deserialization to read the fields of a serializable
     * from the given position in the order of the sender's Full Value
     * Description, skipping the fields unknown to the local class.
     */
    private Object inputClassFields(Object objIn, ObjectStreamClass currentClassDesc,
                                    FullValueDescription currentFVD, int pos)
            throws InvalidClassException, StreamCorruptedException,
            java.lang.ClassNotFoundException, java.io.IOException {

        Object obj = objIn;

        ValueMember [] vms = currentFVD.members;
        ObjectStreamField currentField = null;

        // If the fields aren't there in the stream then they can't be set
        // These need to be processed in the order given in field, but one must make sure
        // to advance in the input stream by getting the data by reading by the order in the other object
        // (old, remote, what have you).
        // It is assumed here that the order of information in the stream is based on the FullValueDescription
        // data since whenever this data exist it was used to encode the data
        for (int i=pos; i<vms.length; i++) {
            ValueMember vm = vms[i];
            ObjectStreamField field = currentClassDesc.getField(vm);
            if (field == null) {
                skipField(vm);
            } else if (field.isPrimitive()) {
                inputPrimitiveField(objIn,field);
            } else {
                wrapper.setValueMember(vm);
                obj = readObjectField(wrapper);

                if (obj == CDRInputStream.PENDING_READ) {
                    boolean chunked = orbStream2.getPrevIsChunked();

                    int fromPos = getFieldOffset(currentClassDesc,field);
                    currentOffset = orbStream2.getValueIndirection();
                    pendingReadStack.addResumeFields(objIn, currentClassDesc, fromPos,
                                                     currentFVD, i,
                                                     chunked, currentOffset);
                    return obj;
                }

                inputObjectField(objIn,obj,field);
            }
        }

        readResolveClassDesc = currentClassDesc;
        return objIn;
    }

    private int getFieldOffset(ObjectStreamClass desc, ObjectStreamField field) {
        ObjectStreamField[] fields = desc.getFieldsNoCopy();

        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == field)
                return i;
        }

        // Should never happen
        return -1;
    }

    private Object doPostReadProcessing(Object obj, boolean chunked, int offset) {
        orbStream2.post_fast_read_value(chunked);
        if (readResolveClassDesc != null) {
            Object original = obj;
            obj = readResolveClassDesc.readResolve(obj);
            if (obj != original) {
                orbStream2.addToValueCache(offset, obj);
            }
        }

        return obj;
    }

    private void skipFields(ValueMember [] vms)
            throws InvalidClassException, StreamCorruptedException,
            java.lang.ClassNotFoundException, java.io.IOException {

        // If the fields aren't there in the stream then they can't be set
        // These need to be processed in the order given in field, but one must make sure
        // to advance in the input stream by getting the data by reading by the order in the other object
        // (old, remote, what have you).
        for (int i=0; i<vms.length; i++) {
            skipField(vms[i]);
        }
    }

    private void skipField(ValueMember field)
            throws IOException, ClassNotFoundException {
        wrapper.setValueMember(field);
        if (wrapper.isPrimitive()) {
            skipPrimField(field);
        } else {
            Object obj = readObjectField(wrapper);

            if (obj == CDRInputStream.PENDING_READ) {
                boolean chunked = orbStream2.getPrevIsChunked();
                currentOffset = orbStream2.getValueIndirection();
                int offset = currentOffset;

                if (!pendingReadStack.isEmpty())
                    pendingReadStack.addRecursionBreak();

                int enclose = currentEnclose;
                currentEnclose = ENCLOSE_NONE;

                obj = simpleReadObjectLoop(obj);
                obj = doPostReadProcessing(obj, chunked, offset);

                currentEnclose = enclose;
            }
        }
    }

    private void skipPrimField(ValueMember field) {
        switch (field.type.kind().value()) {
        case TCKind._tk_short:
            orbStream. read_short();
            break;
        case TCKind._tk_long:
            orbStream. read_long();
            break;
        case TCKind._tk_longlong:
            orbStream. read_longlong();
            break;
        case TCKind._tk_char:
        case TCKind._tk_wchar:
            orbStream. read_wchar();
            break;
        case TCKind._tk_float:
            orbStream. read_float();
            break;
        case TCKind._tk_double:
            orbStream. read_double();
            break;
        case TCKind._tk_boolean:
            orbStream. read_boolean();
            break;
        case TCKind._tk_octet:
            orbStream. read_octet();
            break;
        default:
            // skip it
            break;
        }
    }

    private void inputPrimitiveField(Object objIn, ObjectStreamField field)
            throws InvalidClassException {

        ReflectField rfield = field.getReflectField();

        if (rfield == null)
            return;

        try {
            switch (field.getTypeCode()) {
            case 'Z':
                rfield.setBoolean(objIn, orbStream. read_boolean());
                break;
            case 'B':
                rfield.setByte(objIn, orbStream. read_octet());
                break;
            case 'C':
                rfield.setChar(objIn, orbStream. read_wchar());
                break;
            case 'S':
                rfield.setShort(objIn, orbStream. read_short());
                break;
            case 'I':
                rfield.setInt(objIn, orbStream. read_long());
                break;
            case 'J':
                rfield.setLong(objIn, orbStream. read_longlong());
                break;
            case 'F':
                rfield.setFloat(objIn, orbStream. read_float());
                break;
            case 'D':
                rfield.setDouble(objIn, orbStream. read_double());
                break;
            default:
                throw new IllegalArgumentException("field is not a primitive");
            }
        } catch (java.lang.IllegalAccessException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "inputPrimitiveField:2056",e);
            InvalidClassException e2 = new InvalidClassException(field.getClazz().getName(),
                                                                 "IllegalAccessException");
            throw e2;
        } catch (java.lang.IllegalArgumentException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "inputPrimitiveField:2065",e);
            System.out.println(e);
            InvalidClassException e2
                    = new InvalidClassException(field.getClazz().getName(),
                         "Assigning instance of class " +
                         field.getType().getName() + " to field " +
                         field.getField().getName());
            throw e2;
        }
    }

    private Object readObjectField(ClassDescription desc) {
        Class fclazz = desc.getType();

        if (desc.isValueType(orbStream2)) {

            return readValueType(fclazz);

        } else if (desc.isRemoteInterface()) {

            return readRemoteInterface(fclazz, getStubClass(fclazz));

        } else if (desc.isAbstractInterface(orbStream2)) {

            return readAbstractInterface(fclazz);

        } else if (desc.isAny()) {

            return readAny();
        } else {
            throw new MARSHAL("Unknown field type " + fclazz.getName(),
                              1229125815,
                              CompletionStatus.COMPLETED_NO);
        }
    }

    private Object readValueType(Class type) {

        Object obj = null;

        if (orbStream2 == null) {
            try {
                obj = orbStream. read_value(type);
            } catch (IndirectionException e) {
                Integer wOffset = new Integer(e.offset);
                obj = marshalledObjectTable.get(wOffset);
            }
        } else {
            obj = orbStream2.fast_read_value(type);
        }

        return obj;
    }

    private Object readAny() {
        Object obj = null;

        if (orbStream2 == null) {
            try {
                obj = Util.readAny(orbStream);
            } catch (IndirectionException e) {
                Integer wOffset = new Integer(e.offset);
                obj = marshalledObjectTable.get(wOffset);
            }
        } else {
            obj = orbStream2.fast_readAnyOpt();
        }

        return obj;
    }

    private Object readAbstractInterface(Class type) {
        Object obj = null;

        if (orbStream2 == null) {
            try {
                obj = Utility.readAbstractAndNarrow(orbStream,type);

            } catch (IndirectionException e) {
                Integer wOffset = new Integer(e.offset);
                obj = marshalledObjectTable.get(wOffset);
            }
        } else {
            obj = orbStream2.fast_read_abstract_interface();

            if ((obj != null) && (obj != CDRInputStream.PENDING_READ)) {
                obj = PortableRemoteObject.narrow(
                               obj, type);
            }
        }

        return obj;
    }

    private Object readRemoteInterface(Class type, Class stubType) {
        if ( stubType == null ) {
           return Utility.readObjectAndNarrow(orbStream,type);
        }

        return orbStream.read_Object(stubType);
    }

    private Class getStubClass(Class cls) {
        try {
            String codebase = Util.getCodebase(cls);
            String idl = RepositoryId.createForAnyType(cls);
	     ClassLoader loader = null;
            if( orbStream instanceof CDRInputStream ) {
                loader = ((CDRInputStream)orbStream).getClassLoader();
            }
            return Utility.loadStubClass(idl, codebase, cls, loader);
        } catch (ClassNotFoundException ex) {
            if(ORBRas.isTrcLogging)ORBRas.orbTrcLogger.trace(4112L, this, "getStubClass:2178",ex.toString());
            return null;
        }
    }

    private static Object allocateNewSerializableObject(Class clz)
        throws InvalidClassException {
        return allocateNewObject(clz, false);
    }

    private static Object allocateNewExternalizableObject(Class clz)
        throws InvalidClassException {
        return allocateNewObject(clz, true);
    }

    private static Object allocateNewObject(final Class clz,
                                            final boolean isExternalizable)
            throws InvalidClassException {
        Object obj = null;
        Constructor ctor = (Constructor) classToCtorCache.get(clz);
        
        if (ctor == null) {
            try {
                if (ExtendedSystem.isOldReflectionMode()) {
                    obj = AccessController.doPrivileged(
                        new PrivilegedExceptionAction() {
                            public Object run()
                                throws IllegalAccessException,
                                       InstantiationException,
                                       InvocationTargetException {

                                return methodAllocateNewObject.invoke(null, clz);
                            }
                        });
                } else {
                    ctor = (Constructor) AccessController.doPrivileged(
                        new PrivilegedExceptionAction() {
                            public Object run()
                                throws IllegalAccessException,
                                       InstantiationException,
                                       InvocationTargetException {
                                if (isExternalizable) {
                                    return methodGetExternalizableConstructor.invoke(null, clz);
                                } else {
                                    return methodGetSerializableConstructor.invoke(null, clz);
                                }
                            }
                        });
                    classToCtorCache.put(clz,ctor);
                    obj = allocateNewObject(ctor);
                }
            } catch (PrivilegedActionException ex) {
                ORBRas.orbTrcLogger.trace(4104L, thisClassName, "allocateNewObject:2251", clz.getName(), ex.getCause());
                InvalidClassException ice = new InvalidClassException(clz.getName(), ex.getMessage());
                ice.initCause(ex.getCause());
                throw ice;
            }
        } else {
            obj = allocateNewObject(ctor);
        }
        return obj;
    }

    /**
     * Clears the cache of constructors used to create new objects.
     */
    private static boolean ibmJVMTidyUp() {
        classToCtorCache.clear();
        return true;
    }

    private static Object allocateNewObject(Constructor ctor)
    throws InvalidClassException {
        Object obj  = null;
        try {
            obj = ctor.newInstance(null);
        } catch (Exception ex) {
            ORBRas.orbTrcLogger.trace(4104L, thisClassName, "allocateNewObject:2283", ctor.getName(), ex);
            InvalidClassException ice = new InvalidClassException(ctor.getName(), ex.getMessage());
            ice.initCause(ex);
            throw ice;
        }
        return obj;
    }

    private static Method getDeclaredMethod(final Class clz,
                                            final String name,
                                            final Class[] parameterTypes)
            throws NoSuchMethodException {
        try {
            return (Method)
                AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {
                        public Object run() throws NoSuchMethodException {
                            return clz.getDeclaredMethod(name, parameterTypes);
                        }
                    });
        } catch (PrivilegedActionException ex) {
            throw (NoSuchMethodException)ex.getCause();
        }
    }

    private static void setAccessible(final AccessibleObject object) {
        if (object != null && !object.isAccessible()) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    object.setAccessible(true);
                    return null;
                }
            });
        }
    }

    // state for value streams
    private void startEnclosure() {
       if (currentEnclose == ENCLOSE_START) {
          vStream.start_value();
          currentEnclose = ENCLOSE_END;
       } else if (currentEnclose == ENCLOSE_EMPTY) {
          throw new MARSHAL( "No custom marshaled data present",
                                 1330446344,
                                 CompletionStatus.COMPLETED_MAYBE );
       }
    }

    private void endEnclosure() {
       // if not started yet, start it
       if (currentEnclose == ENCLOSE_START) {
          startEnclosure();
       }
       if (currentEnclose == ENCLOSE_END) {
          vStream.end_value();
       }
    }


    /**
     * Creates an OptionalDataException through its non-public constructor.
     * Returns null if that fails.
     */
    private static OptionalDataException getOptionalDataException(final boolean eof) {
        try {
            return (OptionalDataException)AccessController.doPrivileged(
                      new PrivilegedExceptionAction() {
                          public Object run() throws Exception {
                              Class cls = OptionalDataException.class;
                              Constructor ctor = cls.getDeclaredConstructor(new Class[]{ boolean.class });
                              ctor.setAccessible(true);
                              return ctor.newInstance(new Object[] { new Boolean(eof) });
                          }
                      });
        } catch (Exception e) {
                  ORBRas.orbTrcLogger.exception(4104L, thisClassName, "getOptionalDataException:2414", e);
            return null;
        }
    }

    private class ObjectValidation implements Comparator {
        int    priority;
        ObjectInputValidation obj;

        public ObjectValidation(ObjectInputValidation obj, int priority) {
            this.obj = obj;
            this.priority = priority;
        }

        public int compare(Object p1, Object p2) {
            ObjectValidation p1r = (ObjectValidation)p1;
            ObjectValidation p2r = (ObjectValidation)p2;

            if (p1r.priority == p2r.priority) {
                return 0;
            } else if (p1r.priority < p2r.priority) {
                return 1;
            } else {
                return -1;
            }
        }

        public boolean equals(Object obj) {
            if (obj != null && obj instanceof ObjectValidation) {
                return (priority == ((ObjectValidation)obj).priority);
            }
            return false;
        }

        public int hashCode() {
            return priority;
        }
    }

    private class PendingRead {
        protected static final byte RECURSION_BREAK = 0;
        protected static final byte SUBCLASS        = 1;
        protected static final byte BEGIN_FIELDS    = 2;
        protected static final byte RESUME_FIELDS   = 3;
        protected static final byte RESUME_ARRAY    = 4;

        protected byte type;

        protected Object obj;
        protected ObjectStreamClass classDesc;
        protected int index;
        protected FullValueDescription fvd;
        protected short fvdIndex;

        protected boolean isChunked;
        protected int offset;

        protected boolean isRecursionBreak() {
            return (type == RECURSION_BREAK);
        }
        protected boolean isSubclass() {
            return (type == SUBCLASS);
        }
        protected boolean isBeginFields() {
            return (type == BEGIN_FIELDS);
        }
        protected boolean isResumeFields() {
            return (type == RESUME_FIELDS);
        }
        protected boolean isResumeArray() {
            return (type == RESUME_ARRAY);
        }

        protected void reset() {
            obj = null;
            classDesc = null;
            fvd = null;
        }
    }

    private class PendingReadStack {
        private static final int INIT_SIZE = 8;

        private PendingRead[] pendingReads;
        private int size;
        private int maxDepth;

        public PendingReadStack() {
            pendingReads = new PendingRead[INIT_SIZE];
            size = 0;
            maxDepth = 0;
        }

        protected void reset() {
            if (ORBRas.isTrcLogging) {ORBRas.orbTrcLogger.trace(4112L, this, "reset:2469","max recursion was "+maxDepth);};

            for (int i = 0; i < maxDepth; i++) {
                pendingReads[i].reset();
            }

            if (maxDepth > INIT_SIZE) {
                // resize the array down to the initial size
                pendingReads = (PendingRead[])
                    ExtendedSystem.resizeArray(INIT_SIZE, pendingReads, 0, INIT_SIZE);
            }

            size = 0;
            maxDepth = 0;
        }

        protected boolean isEmpty() {
            return (size == 0);
        }

        protected void addRecursionBreak() {
            PendingRead pr = createPendingRead();
            pr.reset();
            pr.type = PendingRead.RECURSION_BREAK;
        }

        protected void addSubclass(Object obj, ObjectStreamClass osc,
                                   FullValueDescription fvd) {
            PendingRead pr = createPendingRead();
            pr.type = PendingRead.SUBCLASS;
            pr.obj = obj;
            pr.classDesc = osc;
            pr.fvd = fvd;
        }

        protected void addBeginFields(Object obj, ObjectStreamClass osc,
                                      FullValueDescription fvd) {
            PendingRead pr = createPendingRead();
            pr.type = PendingRead.BEGIN_FIELDS;
            pr.obj = obj;
            pr.classDesc = osc;
            pr.fvd = fvd;
        }

        protected void addResumeFields(Object obj, ObjectStreamClass osc,
                                       int pos, boolean isChunked, int offset) {
            PendingRead pr = createPendingRead();
            pr.type = PendingRead.RESUME_FIELDS;
            pr.obj = obj;
            pr.classDesc = osc;
            pr.index = pos;
            pr.fvd = null;

            pr.isChunked = isChunked;
            pr.offset = offset;
        }

        protected void addResumeFields(Object obj, ObjectStreamClass osc,
                                       int pos, FullValueDescription fvd,
                                       int fvdPos, boolean isChunked, int offset) {
            PendingRead pr = createPendingRead();
            pr.type = PendingRead.RESUME_FIELDS;
            pr.obj = obj;
            pr.classDesc = osc;
            pr.index = pos;
            pr.fvd = fvd;
            pr.fvdIndex = (short)fvdPos;

            pr.isChunked = isChunked;
            pr.offset = offset;
        }

        protected void addResumeArray(Object array, ObjectStreamClass desc,
                                      int pos, boolean isChunked, int offset) {
            PendingRead pr = createPendingRead();
            pr.type = PendingRead.RESUME_ARRAY;
            pr.obj = array;
            pr.classDesc = desc;
            pr.index = pos;
            pr.fvd = null;

            pr.isChunked = isChunked;
            pr.offset = offset;
        }

        private PendingRead createPendingRead() {
            if (size == pendingReads.length) {
                // expand the array using the stretchy algorithm
                int oldLen = pendingReads.length;
                int newLen = Math.min(oldLen * 2, oldLen + 50);

                pendingReads = (PendingRead[])
                    ExtendedSystem.resizeArray(newLen, pendingReads, 0, oldLen);

                if (ORBRas.isTrcLogging) {ORBRas.orbTrcLogger.trace(4112L, this, "createPendingRead:2592","grew from "+oldLen+" to "+newLen);};
            }

            PendingRead pr = pendingReads[size];
            if (pr == null) {
                pr = new PendingRead();
                pendingReads[size] = pr;
            }

            if (++size > maxDepth) {
                maxDepth = size;
            }

            return pr;
        }

        protected PendingRead getNextPendingRead() {
            if (size == 0)
                return null;
            return pendingReads[--size];
        }
    }
}

/*
 * Reads CDR-encoded GIOP data from a byte buffer: primitives with alignment and byte order, narrow
 * and wide strings through code-set converters, object references turned into stubs, and
 * valuetypes with chunking, nesting end tags and indirections. Every primitive read passes through
 * alignAndCheck, which pads to the alignment, opens the next chunk when the current one ends, and
 * calls getNextBuffer or grow when the buffer runs out (both throw MARSHAL in this class). Value
 * reads first try fast_read_value; a PENDING_READ result hands the value to a pooled value
 * handler, and post_fast_read_value then closes its chunk and end tag. Positions from get_offset
 * key the value, repository ID and codebase caches that later indirections resolve against.
 * Partner version, code sets and stream format version are fetched lazily from the Connection and
 * kept in fields.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.Delegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.jvm.ExtendedSystem;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.CORBA._ObjectStub;
import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.rmi.Profile;
import com.ibm.rmi.SubcontractRegistry;
import com.ibm.rmi.corba.PrincipalImpl;
import com.ibm.rmi.corba.TypeCodeImpl;
import com.ibm.rmi.io.FastIndirectionException;
import com.ibm.rmi.io.ValueHandlerImpl;
import com.ibm.rmi.io.ValueHandlerPool;
import com.ibm.rmi.util.CacheTable;
import com.ibm.rmi.util.ClassInfo;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import javax.rmi.CORBA.Tie;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.Any;
import org.omg.CORBA.AnySeqHolder;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BooleanSeqHolder;
import org.omg.CORBA.CharSeqHolder;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DataInputStream;
import org.omg.CORBA.DoubleSeqHolder;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.FloatSeqHolder;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LongLongSeqHolder;
import org.omg.CORBA.LongSeqHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_MEMORY;
import org.omg.CORBA.OctetSeqHolder;
import org.omg.CORBA.Principal;
import org.omg.CORBA.ShortSeqHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ULongLongSeqHolder;
import org.omg.CORBA.ULongSeqHolder;
import org.omg.CORBA.UShortSeqHolder;
import org.omg.CORBA.WCharSeqHolder;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.CustomValue;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.StreamableValue;
import org.omg.CORBA.portable.ValueInputStream;
import org.omg.PortableServer.Servant;
import org.omg.stub.java.rmi._Remote_Stub;

/**
 * CDR reader that also serves as a DataInputStream and ValueInputStream. Its cursor, chunk and
 * nesting fields are per-instance and unsynchronized, so one stream must be read by one thread at
 * a time.
 */
public class CDRInputStream extends com.ibm.CORBA.iiop.CDRInputStream implements DataInputStream, ValueInputStream, PartnerVersion {

   /**
    * Class name passed to the trace logger by the static and stub-loading methods.
    */
   static final String thisClassName = "com.ibm.rmi.iiop.CDRInputStream";

   /**
    * Name of the static method that readBoxedIDLEntity looks up on a boxed type's Helper class.
    */
   private static final String kReadMethod = "read";

   /**
    * Sentinel for blockLength meaning no chunk is open. start_block rejects chunk lengths at or
    * above it, and skipToEndOfValue treats any long at or above it as a nested value tag.
    */
   private static final int maxBlockLength = 2147483392;

   /**
    * Byte order for multi-byte reads; set by a constructor or by consumeEndian.
    */
   protected boolean littleEndian;

   /**
    * Current read position as an index into buf, moved by every read, by setOffset and by reset.
    */
   protected int index;

   /**
    * Index one past the last readable byte of buf; it can be smaller than buf.length, as in the
    * length-limited constructor.
    */
   protected int size;

   /**
    * Stream position of the byte at start; get_offset adds it so positions stay comparable with
    * the positions used by indirections.
    */
   protected int offset;

   /**
    * Encoded data; dup and the length-limited constructor may share this array with another
    * stream.
    */
   protected byte[] buf;

   protected org.omg.CORBA.ORB orb;

   /**
    * Char transmission code set; -1 means not yet resolved, and getTcsC fills it on first use.
    */
   protected int tcsChar;

   protected int tcsWChar;

   /**
    * Converters are built lazily from tcsChar and tcsWChar and reset to null by setCodeSets so a
    * new code set takes effect on the next read.
    */
   protected TcsToCharConverter tcsCConverter;

   protected TcsToCharConverter tcsWConverter;

   /**
    * Marker returned by fast_read_value when the value must be read by the value handler; callers
    * compare it by identity.
    */
   public static final Serializable PENDING_READ;

   /**
    * Maps the stream position of a value's tag to the decoded value, so a later indirection to
    * that position returns the same object.
    */
   private Hashtable valueCache;

   /**
    * Static cache shared by every stream, mapping an expected interface to a linked chain of
    * ClassInfo entries, one per stub class seen for a codebase, type id and class loader.
    */
   private static Hashtable interfaceToStubCache;

   /**
    * Type ids for which loading a stub class by name failed; static and synchronized, so a failure
    * on any stream stops later lookups on all of them.
    */
   private static Set missStubCache;

   /**
    * Maps a stream position to a TypeCodeImpl; the length-limited constructor shares its parent's
    * map.
    */
   private Hashtable typeMap;

   /**
    * Records each repository ID read with the stream position of its string, so repository ID
    * indirections can be resolved.
    */
   private CacheTable repositoryIdCache;

   /**
    * Same bookkeeping as repositoryIdCache for codebase URL strings.
    */
   private CacheTable codebaseCache;

   /**
    * IOR of the sending context's codebase server; getFVDCodeBase replaces it with the
    * connection's value when a connection exists.
    */
   private IOR codeBaseServerIOR;

   /**
    * Codebase delegate cached by getFVDCodeBase after it is first created.
    */
   private FVDCodeBaseDelegate cbDelegate;

   /**
    * Absolute index in buf where the open chunk ends, or maxBlockLength when no chunk is open. It
    * is a long so the sentinel comparison needs no casts.
    */
   protected long blockLength;

   /**
    * Expected end tag for the current value nesting. It starts at 0, is decremented on entering a
    * value and incremented when the end tag is consumed, so deeper values expect more negative
    * tags.
    */
   private int end_flag;

   /**
    * Stream position of the tag of the value being read; addToValueCache(Object) uses it as the
    * cache key.
    */
   private int valueIndirection;

   /**
    * Stream position of the length field of the last string read with indirection allowed;
    * repository ID and codebase caches store it.
    */
   private int stringIndirection;

   /**
    * Whether the value being read uses chunked encoding; start_block and readEndTag act only when
    * it is set.
    */
   private boolean isChunked;

   /**
    * Chunking state of the enclosing value, saved by fast_read_value so read_value can restore it
    * after the value handler finishes.
    */
   private boolean prevIsChunked;

   /**
    * Set when start_value meets a null tag; while set, alignAndCheck rejects every read until
    * end_value clears it.
    */
   private boolean customStreamEnd;

   /**
    * end_flag value of the innermost custom-marshaled section opened by start_value; 0 means none
    * is open. alignAndCheck uses it to stop reads that would run past that section's data.
    */
   private int customStreamLevel;

   /**
    * Saved customStreamLevel values for nested start_value calls, popped by end_value; created on
    * first use.
    */
   private Stack customStreamStack;

   /**
    * Cached answer of getOldSUID: -1 not computed, 1 true, 0 false.
    */
   private int oldSUID;

   /**
    * In this class it is set only while read_value or loadProxyClass borrows a handler from
    * ValueHandlerPool, and it is returned and cleared in the same call.
    */
   private ValueHandlerImpl valueHandler;

   /**
    * Connection of the message being read; getConnection fills it lazily from an IIOPInputStream
    * subclass.
    */
   private Connection conn;

   /**
    * GIOP version of the message; it defaults to 1.2 and changes how wchar and wstring are
    * decoded.
    */
   private byte GIOPMajor;

   private byte GIOPMinor;

   /**
    * True for GIOP 1.0 and 1.1, where wchar is a fixed two bytes and wstring carries a terminator.
    */
   private boolean preGIOP12_CDR;

   /**
    * Partner ORB version parts; -1 means not yet known, and the getters resolve them from the
    * connection or fall back to 0.
    */
   private short partnerMajor;

   private short partnerMinor;

   private short partnerExtended;

   /**
    * Stream format version; 0 means not yet obtained, so getStreamFormatVersion keeps asking the
    * connection.
    */
   private byte streamFormatVersion;

   /**
    * Whether running out of buffer may be answered by fetching the next fragment through
    * getNextBuffer instead of calling grow.
    */
   protected boolean fragmentable;

   /**
    * Runtime codebase used by getFVDCodeBase when no codebase server IOR is known.
    */
   private CodeBase runTimeCodeBase;

   /**
    * Repository ID of the value being read, left here by fast_read_value for the value handler.
    */
   private String repositoryIDString;

   /**
    * Class resolved for the value being read, or null; also handed to the value handler.
    */
   private Class valueClass;

   /**
    * Class loader for resolving value, stub and proxy classes; null means the defaults of the
    * called helpers.
    */
   private ClassLoader streamClassLoader;

   /**
    * Index in buf where this stream's data begins; alignment padding and get_offset are measured
    * from it.
    */
   protected int start;

   /**
    * Constructor signature used by newStub when a stub has no usable no-argument constructor.
    */
   private static Class[] delegateArgTypes;

   /**
    * Parameter types of a Helper's static read method, one portable InputStream.
    */
   private final static Class[] argTypes;

   /**
    * Repository ID returned through _truncatable_ids.
    */
   private static String _id;

   private static String[] _ids;

   /**
    * useOldNestingDepths is computed once per stream, and this flag records that it has been.
    */
   protected boolean haveCheckedOldNestingDepths;

   protected boolean useOldNestingDepths;

   /**
    * Leaves orb and buf null and size 0, so buf, size and orb have to be set before anything is
    * read.
    */
   public CDRInputStream(){
      tcsChar = -1;
      tcsWChar = -1;
      tcsCConverter = null;
      tcsWConverter = null;
      valueCache = null;
      typeMap = null;
      repositoryIdCache = null;
      codebaseCache = null;
      codeBaseServerIOR = null;
      cbDelegate = null;
      blockLength = maxBlockLength;
      end_flag = 0;
      valueIndirection = 0;
      stringIndirection = 0;
      isChunked = false;
      prevIsChunked = false;
      customStreamEnd = false;
      customStreamLevel = 0;
      customStreamStack = null;
      oldSUID = -1;
      valueHandler = null;
      conn = null;
      GIOPMajor = 1;
      GIOPMinor = 2;
      preGIOP12_CDR = false;
      partnerMajor = -1;
      partnerMinor = -1;
      partnerExtended = -1;
      streamFormatVersion = 0;
      fragmentable = false;
      runTimeCodeBase = null;
      repositoryIDString = null;
      valueClass = null;
      streamClassLoader = null;
      start = 0;
   }

   /**
    * Reads big-endian data, since littleEndian is false.
    */
   public CDRInputStream(final org.omg.CORBA.ORB orb, final byte[] buf, final int size) {
      this(orb, buf, size, false);
   }

   /**
    * Attaches a connection so that partner versions, code sets and the codebase reference can be
    * resolved from it later.
    */
   public CDRInputStream(final org.omg.CORBA.ORB orb, final byte[] buf, final int size, final Connection connection) {
      this(orb, buf, size, false);
      this.conn = connection;
   }

   /**
    * Main constructor: every other state field starts unset, reading begins at index 0 and
    * get_offset starts at 0.
    */
   public CDRInputStream(final org.omg.CORBA.ORB orb, final byte[] buf, final int size, final boolean littleEndian) {
      this.tcsChar = -1;
      this.tcsWChar = -1;
      this.tcsCConverter = null;
      this.tcsWConverter = null;
      this.valueCache = null;
      this.typeMap = null;
      this.repositoryIdCache = null;
      this.codebaseCache = null;
      this.codeBaseServerIOR = null;
      this.cbDelegate = null;
      this.blockLength = maxBlockLength;
      this.end_flag = 0;
      this.valueIndirection = 0;
      this.stringIndirection = 0;
      this.isChunked = false;
      this.prevIsChunked = false;
      this.customStreamEnd = false;
      this.customStreamLevel = 0;
      this.customStreamStack = null;
      this.oldSUID = -1;
      this.valueHandler = null;
      this.conn = null;
      this.GIOPMajor = 1;
      this.GIOPMinor = 2;
      this.preGIOP12_CDR = false;
      this.partnerMajor = -1;
      this.partnerMinor = -1;
      this.partnerExtended = -1;
      this.streamFormatVersion = 0;
      this.fragmentable = false;
      this.runTimeCodeBase = null;
      this.repositoryIDString = null;
      this.valueClass = null;
      this.streamClassLoader = null;
      this.start = 0;
      this.orb = orb;
      this.littleEndian = littleEndian;
      this.size = size;
      this.buf = buf;
      this.offset = 0;
   }

   /**
    * Explicit code sets avoid the lazy lookup in getTcsC and getTcsW.
    */
   public CDRInputStream(final org.omg.CORBA.ORB orb, final byte[] buf, final int size, final int charCodeSet, final int wcharCodeSet) {
      this(orb, buf, size, false, charCodeSet, wcharCodeSet);
   }

   public CDRInputStream(final org.omg.CORBA.ORB orb, final byte[] buf, final int size, final boolean littleEndian, final int charCodeSet, final int wcharCodeSet) {
      this(orb, buf, size, littleEndian);
      this.setCodeSets(charCodeSet, wcharCodeSet);
   }

   /**
    * Copies only the cursor, buffer, ORB, connection, GIOP version and code sets. Value caches,
    * chunk state, nesting depth and partner versions start fresh, and the buffer array is shared,
    * so the copy can read ahead independently of the original.
    */
   public CDRInputStream(final CDRInputStream stream) {
      this.tcsChar = -1;
      this.tcsWChar = -1;
      this.tcsCConverter = null;
      this.tcsWConverter = null;
      this.valueCache = null;
      this.typeMap = null;
      this.repositoryIdCache = null;
      this.codebaseCache = null;
      this.codeBaseServerIOR = null;
      this.cbDelegate = null;
      this.blockLength = maxBlockLength;
      this.end_flag = 0;
      this.valueIndirection = 0;
      this.stringIndirection = 0;
      this.isChunked = false;
      this.prevIsChunked = false;
      this.customStreamEnd = false;
      this.customStreamLevel = 0;
      this.customStreamStack = null;
      this.oldSUID = -1;
      this.valueHandler = null;
      this.conn = null;
      this.GIOPMajor = 1;
      this.GIOPMinor = 2;
      this.preGIOP12_CDR = false;
      this.partnerMajor = -1;
      this.partnerMinor = -1;
      this.partnerExtended = -1;
      this.streamFormatVersion = 0;
      this.fragmentable = false;
      this.runTimeCodeBase = null;
      this.repositoryIDString = null;
      this.valueClass = null;
      this.streamClassLoader = null;
      this.start = 0;
      this.littleEndian = stream.littleEndian;
      this.index = stream.index;
      this.size = stream.size;
      this.buf = stream.buf;
      this.orb = stream.orb;
      this.conn = stream.conn;
      this.offset = stream.offset;
      this.start = stream.start;
      this.setGIOPVersion(stream.GIOPMajor, stream.GIOPMinor, stream.fragmentable);
      this.setCodeSets(stream.tcsChar, stream.tcsWChar);
   }

   /**
    * Creates a stream over the next length bytes of the parent. If they are all in the parent's
    * buffer, the array is shared with start at the parent's index and the parent is moved past
    * them. Otherwise the bytes are copied, which may pull further fragments, and offset is set
    * back by length so positions match the parent's. For example, a parent at offset 100 reading
    * 20 bytes ends at 120 (without padding), so offset becomes 100 and the sub-stream's first byte
    * reports 100. The type map is shared with the parent.
    */
   public CDRInputStream(final CDRInputStream stream, final int length) {
      this(stream.getORB(), stream.buf, stream.mark() + length);
      if (stream.index + length <= stream.size) {
         this.start = stream.index;
         this.index = this.start;
         this.offset = stream.get_offset();
         stream.setOffset(stream.mark() + length);
      }
      else {
         this.littleEndian = stream.littleEndian;
         this.buf = new byte[length];
         stream.read_octet_array(this.buf, 0, length);
         this.start = 0;
         this.index = 0;
         this.size = length;
         this.offset = stream.get_offset() - length;
      }

      this.typeMap = stream.getTypeMap();
      this.setGIOPVersion(stream.GIOPMajor, stream.GIOPMinor, stream.fragmentable);
   }

   /**
    * Stores known partner versions so the lazy connection lookups are skipped; fragmentation is
    * turned off.
    */
   public void setGIOPVersions(final byte major, final byte minor, final short partnerMajor, final short partnerMinor, final short partnerExtended) {
      this.partnerMajor = partnerMajor;
      this.partnerMinor = partnerMinor;
      this.partnerExtended = partnerExtended;
      this.setGIOPVersion(major, minor, false);
   }

   public void setGIOPVersion(final byte major, final byte minor) {
      this.setGIOPVersion(major, minor, false);
   }

   /**
    * GIOP 1.0 and 1.1 are never fragmentable here: a 1.1 request with fragmentable true still sets
    * it false. From 1.2 on the flag is taken as given.
    */
   public void setGIOPVersion(final byte major, final byte minor, final boolean fragmentable) {
      this.GIOPMajor = major;
      this.GIOPMinor = minor;
      if (major == 1 && minor <= 1) {
         this.preGIOP12_CDR = true;
         this.fragmentable = false;
      }
      else {
         this.preGIOP12_CDR = false;
         this.fragmentable = fragmentable;
      }

   }

   public byte getGIOPMajor() {
      return this.GIOPMajor;
   }

   public byte getGIOPMinor() {
      return this.GIOPMinor;
   }

   /**
    * Resolves the partner version once. Without a connection it becomes 0 and stays cached, so a
    * connection attached later is not consulted; getPartnerMinor and getPartnerExtended work the
    * same way.
    */
   public short getPartnerMajor() {
      if (this.partnerMajor == -1) {
         final PartnerVersion connection = this.getConnection();
         if (connection != null) {
            this.partnerMajor = connection.getPartnerMajor();
         }
         else {
            this.partnerMajor = 0;
         }
      }

      return this.partnerMajor;
   }

   public short getPartnerMinor() {
      if (this.partnerMinor == -1) {
         final PartnerVersion connection = this.getConnection();
         if (connection != null) {
            this.partnerMinor = connection.getPartnerMinor();
         }
         else {
            this.partnerMinor = 0;
         }
      }

      return this.partnerMinor;
   }

   public short getPartnerExtended() {
      if (this.partnerExtended == -1) {
         final PartnerVersion connection = this.getConnection();
         if (connection != null) {
            this.partnerExtended = connection.getPartnerExtended();
         }
         else {
            this.partnerExtended = 0;
         }
      }

      return this.partnerExtended;
   }

   /**
    * Unlike the partner getters, 0 doubles as "unknown", so without a connection every call asks
    * again and returns 0.
    */
   public byte getStreamFormatVersion() {
      if (this.streamFormatVersion == 0) {
         final Connection connection = this.getConnection();
         if (connection != null) {
            this.streamFormatVersion = connection.getStreamFormatVersion();
         }
      }

      return this.streamFormatVersion;
   }

   public void setCodeBaseRef(final IOR codeBaseServerIOR) {
      this.codeBaseServerIOR = codeBaseServerIOR;
   }

   /**
    * Clears both converters so the next char or wchar read builds one for the new sets; passing -1
    * sends the next read back to the lazy lookup.
    */
   public void setCodeSets(final int tcsChar, final int tcsWChar) {
      this.tcsChar = tcsChar;
      this.tcsWChar = tcsWChar;
      this.tcsCConverter = null;
      this.tcsWConverter = null;
   }

   public void setClassLoader(final ClassLoader streamClassLoader) {
      this.streamClassLoader = streamClassLoader;
   }

   public ClassLoader getClassLoader() {
      return this.streamClassLoader;
   }

   public int getCharCodeSet() {
      return this.tcsChar;
   }

   public int getWCharCodeSet() {
      return this.tcsWChar;
   }

   public org.omg.CORBA.ORB getORB() {
      return this.orb;
   }

   /**
    * Returns an empty IOR for read_Object to fill from the stream; it needs the ORB to be a
    * com.ibm.rmi.ORB.
    */
   protected com.ibm.rmi.IOR getIOR() {
      return new com.ibm.rmi.IOR((com.ibm.rmi.ORB)this.orb);
   }

   /**
    * Records a TypeCode under the stream position where it was read, creating the map on first
    * use.
    */
   public void addTypeAtPosition(final TypeCodeImpl type, final int position) {
      if (this.typeMap == null) {
         this.typeMap = new Hashtable<>(16);
      }

      this.typeMap.put(new Integer(position), type);
   }

   public TypeCodeImpl getTypeAtPosition(final int position) {
      return this.typeMap == null ? null : (TypeCodeImpl)this.typeMap.get(new Integer(position));
   }

   private Hashtable getTypeMap() {
      if (this.typeMap == null) {
         this.typeMap = new Hashtable<>(16);
      }

      return this.typeMap;
   }

   /**
    * True only when the output stream's buffer is the same array object as this stream's buffer.
    */
   public boolean wasCreatedFrom(final CDROutputStream stream) {
      return stream != null && stream.getBuffer() == this.buf;
   }

   /**
    * Returns a copy with its own cursor over the same buffer; see the copy constructor for what is
    * not carried over.
    */
   public com.ibm.CORBA.iiop.CDRInputStream dup() {
      return new CDRInputStream(this);
   }

   /**
    * Uses the alignment as the element size, so the result is the number of whole aligned elements
    * available.
    */
   public final int alignAndCheck(final int alignment, final int length) {
      return this.alignAndCheck(alignment, length, alignment);
   }

   /**
    * Pads index to the alignment and returns how many whole elements of elementSize can be read
    * contiguously, counting at most length bytes. It opens the next chunk when the current one has
    * just ended, enforces custom-marshaled boundaries, and fetches more data when not even one
    * element fits. Example: 7 bytes left with length 10 and element size 2 gives available 7 and
    * returns 3. A length of 0 only pads and returns 0.
    */
   final int alignAndCheck(final int alignment, final int length, final int elementSize) {
      if (this.customStreamEnd) {
         throw new MARSHAL("No more custom marshaled data", 1330446344, CompletionStatus.COMPLETED_MAYBE);
      }
      else {
         int available = length;
         // Whether a chunk was open on entry, before any new chunk is started; the enclosure check
         // below needs this earlier state.
         final boolean wasInChunk = this.blockLength < maxBlockLength;
         // The open chunk ended exactly here, so the next chunk length must be read before data
         // can be.
         if (this.blockLength == this.index) {
            this.blockLength = maxBlockLength;
            this.start_block();
         }

         int misalignment;
         // Padding is measured from start, not from 0. With index - start equal to 5 and alignment
         // 4, misalignment is 1 and index moves by 3; alignment must be a power of two for the
         // mask to work.
         if (alignment > 1 && (misalignment = this.index - this.start & alignment - 1) != 0) {
            this.index += alignment - misalignment;
         }

         if (length == 0) {
            return 0;
         }
         else {
            // Inside custom-marshaled data, an element may not cross the end of its chunk. Once
            // the chunk is closed, reading at or below the custom section's nesting means its data
            // is exhausted.
            if (this.customStreamLevel != 0) {
               if (this.blockLength < maxBlockLength) {
                  if (this.index + elementSize > this.blockLength) {
                     throw new MARSHAL("Not enough custom marshaled data in chunk", 1330446344, CompletionStatus.COMPLETED_MAYBE);
                  }
               }
               else if (wasInChunk && this.customStreamLevel <= this.end_flag) {
                  throw new MARSHAL("Not enough custom marshaled data in enclosure", 1330446344, CompletionStatus.COMPLETED_MAYBE);
               }
            }

            if (this.index + elementSize > this.size) {
               try {
                  if (this.fragmentable) {
                     final int previousIndex = this.index;
                     // The next fragment replaces the buffer and moves index, so an open chunk end
                     // is shifted by the same amount: chunk end 110 with index going from 100 to
                     // 12 becomes 22.
                     this.getNextBuffer();
                     if (this.blockLength != maxBlockLength) {
                        this.blockLength = this.blockLength - previousIndex + this.index;
                     }
                  }
                  else {
                     this.grow(alignment, length);
                  }
               }
               catch (MARSHAL marshal) {
                  // Any failure to get more data is rethrown with the minor code used for
                  // exhausted custom data, the one post_fast_read_value tolerates at the end of a
                  // value.
                  throw new MARSHAL("No available data: " + marshal.getMessage(), 1330446344, CompletionStatus.COMPLETED_MAYBE);
               }
            }

            // Caps the count at what is really in the buffer; callers loop and call again for the
            // rest.
            if (this.index + length > this.size) {
               available = this.size - this.index;
            }

            return (available - available % elementSize) / elementSize;
         }
      }
   }

   /**
    * Always throws in this class; alignAndCheck calls it only when fragmentable is set.
    */
   public void getNextBuffer() {
      throw new MARSHAL("InputStream fragmentation error", 1229125819, CompletionStatus.COMPLETED_NO);
   }

   /**
    * Always throws in this class; alignAndCheck calls it when data runs out and the stream is not
    * fragmentable.
    */
   protected void grow(final int alignment, final int length) {
      throw new MARSHAL("Read beyond end of input stream", 1229125858, CompletionStatus.COMPLETED_NO);
   }

   /**
    * Moves the read cursor, the index field; the offset field is untouched.
    */
   public void setOffset(final int index) {
      this.index = index;
   }

   /**
    * Reads the byte-order flag octet: any nonzero value switches to little-endian for the reads
    * that follow.
    */
   public final void consumeEndian() {
      this.littleEndian = this.read_boolean();
   }

   /**
    * Always throws, since Java has no long double type.
    */
   public final double read_longdouble() {
      throw new NO_IMPLEMENT("long double not implemented (2) - no such type in java", 1229124491, CompletionStatus.COMPLETED_MAYBE);
   }

   /**
    * Any nonzero octet is true.
    */
   public final boolean read_boolean() {
      return this.read_octet() != 0;
   }

   /**
    * One octet per char; getTcsCConverter guarantees a byte-oriented converter, so a single byte
    * always decodes to a char.
    */
   public final char read_char() {
      this.alignAndCheck(1, 1);
      final byte[] bytes = new byte[]{this.buf[this.index++]};
      return this.getTcsCConverter().convertFromByte(bytes)[0];
   }

   /**
    * Before GIOP 1.2, a wchar is two bytes aligned to 2. From 1.2 on, an unaligned length octet
    * gives the byte count, and converter.getMaxBytesPerChar bounds it. The bytes are combined in
    * pairs, swapped when the converter needs it for this byte order; for example 0x00 0x41 without
    * swapping gives 0x0041. The converter then maps the code units to the result.
    */
   public final char read_wchar() {
      final TcsToCharConverter converter = this.getTcsWConverter();
      final boolean needToSwap = converter.needToSwap(this.littleEndian);
      byte length;
      if (this.preGIOP12_CDR) {
         length = 2;
         this.alignAndCheck(2, 2);
      }
      else {
         length = this.read_octet();
      }

      if (length < 0) {
         throw new MARSHAL("Invalid wchar length " + length);
      }

      if (length > converter.getMaxBytesPerChar()) {
         throw new MARSHAL("wchar length " + length + " exceeds expected max " + converter.getMaxBytesPerChar() + " octets per char", 1229125824, CompletionStatus.COMPLETED_NO);
      }
      else {
         final char[] chars = new char[length / 2];

         for(int i = 0; i < chars.length; ++i) {
            final int first = this.read_octet() & 255;
            final int second = this.read_octet() & 255;
            if (needToSwap) {
               chars[i] = (char)(second << 8 | first);
            }
            else {
               chars[i] = (char)(first << 8 | second);
            }
         }

         return converter.convertFromChar(chars, this.littleEndian)[0];
      }
   }

   /**
    * Unlike most reads, the next chunk header is consumed at once when this octet ends a chunk.
    */
   public final byte read_octet() {
      this.alignAndCheck(1, 1);
      final byte value = this.buf[this.index++];
      if (this.blockLength == this.index) {
         this.blockLength = maxBlockLength;
         this.start_block();
      }

      return value;
   }

   /**
    * Each byte is masked to stop sign extension: big-endian bytes 0x12 0x34 give 0x1234, and as
    * little-endian they give 0x3412.
    */
   public final short read_short() {
      this.alignAndCheck(2, 2);
      int low;
      int high;
      if (!this.littleEndian) {
         high = this.buf[this.index++] << 8 & 0xff00;
         low = this.buf[this.index++] << 0 & 255;
      }
      else {
         low = this.buf[this.index++] << 0 & 255;
         high = this.buf[this.index++] << 8 & 0xff00;
      }

      return (short)(high | low);
   }

   /**
    * Returns the same 16 bits as read_short; the caller treats them as unsigned.
    */
   public final short read_ushort() {
      return this.read_short();
   }

   /**
    * Assembles four masked bytes: big-endian bytes 01 02 03 04 give 0x01020304.
    */
   public final int read_long() {
      this.alignAndCheck(4, 4);
      int byte0;
      int byte1;
      int byte2;
      int byte3;
      if (this.littleEndian) {
         byte0 = this.buf[this.index++] & 255;
         byte1 = this.buf[this.index++] & 255;
         byte2 = this.buf[this.index++] & 255;
         byte3 = this.buf[this.index++] & 255;
      }
      else {
         byte3 = this.buf[this.index++] & 255;
         byte2 = this.buf[this.index++] & 255;
         byte1 = this.buf[this.index++] & 255;
         byte0 = this.buf[this.index++] & 255;
      }

      return byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0;
   }

   public final int read_ulong() {
      return this.read_long();
   }

   /**
    * Aligns to 8 first so the two inner read_long calls need no further padding. The low half is
    * masked so a negative int does not set the upper bits: -1 becomes 0xFFFFFFFFL.
    */
   public final long read_longlong() {
      this.alignAndCheck(8, 8);
      long high;
      long low;
      if (!this.littleEndian) {
         high = (long)this.read_long() << 32;
         low = (long)this.read_long() & 4294967295L;
      }
      else {
         low = (long)this.read_long() & 4294967295L;
         high = (long)this.read_long() << 32;
      }

      return high | low;
   }

   public final long read_ulonglong() {
      return this.read_longlong();
   }

   /**
    * Reinterprets the 32 bits as an IEEE float; read_double does the same with 64 bits.
    */
   public final float read_float() {
      return Float.intBitsToFloat(this.read_long());
   }

   public final double read_double() {
      return Double.longBitsToDouble(this.read_longlong());
   }

   /**
    * Reads a repository ID string in ISO-8859-1 whatever char code set was negotiated. A length of
    * -1 returns null and leaves the following indirection offset unread for the caller. The length
    * counts a terminating NUL: length 5 reads 4 bytes and skips one octet. stringIndirection
    * records where the length field began.
    */
   protected final String readRepIdOrIndirection() {
      int length = this.read_long();
      if (length == -1) {
         return null;
      }
      else {
         this.stringIndirection = this.get_offset() - 4;
         if (length == 0) {
            return "";
         }
         else {
            length -= 1;
            final byte[] bytes = this.readOctetSequence(length);

            this.read_octet();
            final TcsToCharConverter converter = TcsToCharConverter.getConverter(CodeSetMapping.ISO_8859_1);
            return new String(converter.convertFromByte(bytes));
         }
      }
   }

   /**
    * Like readRepIdOrIndirection but decodes with the negotiated char code set. When indirection
    * is not allowed, a length of -1 becomes -2 after the decrement and readOctetSequence rejects
    * it.
    */
   protected final String readStringOrIndirection(final boolean allowIndirection) {
      int length = this.read_long();
      if (allowIndirection) {
         if (length == -1) {
            return null;
         }

         this.stringIndirection = this.get_offset() - 4;
      }

      if (length == 0) {
         return "";
      }
      else {
         length -= 1;
         final byte[] bytes = this.readOctetSequence(length);

         this.read_octet();
         final TcsToCharConverter converter = this.getTcsCConverter();
         return new String(converter.convertFromByte(bytes));
      }
   }

   /**
    * Indirection is never allowed for plain strings.
    */
   public final String read_string() {
      return this.readStringOrIndirection(false);
   }

   /**
    * Copies length bytes, possibly across fragments. The array never starts larger than the bytes
    * present and grows by at least doubling as data arrives. Example: length 1000 with 100 bytes
    * left allocates 100; if the next fragment brings 400, it becomes min(1000, max(500, 200)) =
    * 500.
    */
   private byte[] readOctetSequence(final int length) {
      if (length < 0) {
         throw new MARSHAL("Invalid sequence length " + length);
      }

      byte[] bytes = new byte[Math.min(length, Math.max(this.size - this.index, 0))];
      int copied = 0;

      while(copied < length) {
         final int count = this.alignAndCheck(1, length - copied);
         if (copied + count > bytes.length) {
            bytes = Arrays.copyOf(bytes, (int)Math.min((long)length, Math.max((long)copied + count, 2L * bytes.length)));
         }

         System.arraycopy(this.buf, this.index, bytes, copied, count);
         this.index += count;
         copied += count;
      }

      return bytes;
   }

   public SystemException readSystemException() {
      return Utility.readSystemException(this);
   }

   /**
    * Reads the leading exception ID string and restores the cursor, so the exception body can
    * still be read from the start.
    */
   public String peekUserExceptionId() {
      final int mark = this.mark();
      final String id = this.read_string();
      this.reset(mark);
      return id;
   }

   /**
    * Before GIOP 1.2, the length counts chars including a two-byte terminator, read afterwards
    * with read_short; from 1.2 it counts bytes with no terminator, so 10 bytes give 5 chars. The
    * upper bound keeps the byte count passed to alignAndCheck from overflowing. Storage is sized
    * and grown as in readOctetSequence, and each pair is swapped when the converter says so.
    */
   public final String read_wstring() {
      int length;
      if (this.preGIOP12_CDR) {
         length = this.read_long();
         if (length == 0) {
            return "";
         }

         --length;
      }
      else {
         final int byteLength = this.read_long();
         if (byteLength == 0) {
            return "";
         }

         length = byteLength / 2;
      }

      if (length < 0 || length > Integer.MAX_VALUE / 2) {
         throw new MARSHAL("Invalid wstring length " + length);
      }

      char[] chars = new char[Math.min(length, Math.max((this.size - this.index) / 2, 0))];
      final TcsToCharConverter converter = this.getTcsWConverter();
      final boolean needToSwap = converter.needToSwap(this.littleEndian);
      int charIndex = 0;

      while(charIndex < length) {
         // alignAndCheck returns whole 2-byte chars, so each pass copies count chars and may pull
         // the next fragment.
         final int count = this.alignAndCheck(2, (length - charIndex) * 2);
         if (charIndex + count > chars.length) {
            chars = Arrays.copyOf(chars, (int)Math.min((long)length, Math.max((long)charIndex + count, 2L * chars.length)));
         }

         int i;
         int first;
         int second;
         if (!needToSwap) {
            for(i = 0; i < count; ++i) {
               first = this.buf[this.index++] & 255;
               second = this.buf[this.index++] & 255;
               chars[charIndex++] = (char)((first << 8) + (second << 0));
            }
         }
         else {
            for(i = 0; i < count; ++i) {
               first = this.buf[this.index++] & 255;
               second = this.buf[this.index++] & 255;
               chars[charIndex++] = (char)((second << 8) + (first << 0));
            }
         }
      }

      if (this.preGIOP12_CDR) {
         this.read_short();
      }

      return new String(converter.convertFromChar(chars, this.littleEndian));
   }

   /**
    * Copies in slices: each pass takes as many contiguous bytes as alignAndCheck reports, until
    * position reaches destOffset + length.
    */
   public final void read_octet_array(final byte[] dest, final int destOffset, final int length) {
      if (dest == null) {
         throw new BAD_PARAM("NULL_PARAM (17) - Null encountered reading octet array", 1229124113, CompletionStatus.COMPLETED_NO);
      }
      else {
         int count;
         for(int position = destOffset; position < length + destOffset; position += count) {
            count = this.alignAndCheck(1, length + destOffset - position);
            System.arraycopy(this.buf, this.index, dest, position, count);
            this.index += count;
         }

      }
   }

   /**
    * A Principal is a length-prefixed octet sequence; negative lengths are rejected by
    * readOctetSequence.
    */
   public Principal read_Principal() {
      final int length = this.read_long();
      final byte[] name = this.readOctetSequence(length);
      final Principal principal = new PrincipalImpl();
      principal.name(name);
      return principal;
   }

   public TypeCode read_TypeCode() {
      return TypeCodeImpl.readTypeCode(this, null);
   }

   /**
    * Reads the TypeCode first, then lets the Any read its value from this stream.
    */
   public Any read_any() {
      final Any any = this.orb.create_any();
      final TypeCode type = TypeCodeImpl.readTypeCode(this, null);
      any.read_value(this, type);
      return any;
   }

   /**
    * Accepts only value, value box, object reference and abstract interface kinds. Value kinds use
    * the fast path, so PENDING_READ can be returned and the caller must finish the value.
    */
   public Object fast_readAnyOpt() {
      final TypeCode type = TypeCodeImpl.readTypeCode(this, null);
      int kind = type.kind().value();
      if (kind == TCKind._tk_value) {
         return this.fast_read_value();
      }
      else if (kind == TCKind._tk_value_box) {
         return this.fast_read_value();
      }
      else if (kind == TCKind._tk_objref) {
         return this.read_Object();
      }
      else if (kind == TCKind._tk_abstract_interface) {
         return this.fast_read_abstract_interface();
      }
      else {
         throw new MARSHAL("Unexpected type in any", 1229125810, CompletionStatus.COMPLETED_NO);
      }
   }

   /**
    * Same dispatch as fast_readAnyOpt, but values are read completely, through the value handler
    * when needed.
    */
   public Object readAnyOpt() {
      final TypeCode type = TypeCodeImpl.readTypeCode(this, null);
      int kind = type.kind().value();
      if (kind == TCKind._tk_value) {
         return this.read_value();
      }
      else if (kind == TCKind._tk_value_box) {
         return this.read_value();
      }
      else if (kind == TCKind._tk_objref) {
         return this.read_Object();
      }
      else if (kind == TCKind._tk_abstract_interface) {
         return this.read_abstract_interface();
      }
      else {
         throw new MARSHAL("Unexpected type " + kind + " in any", 1229125804, CompletionStatus.COMPLETED_NO);
      }
   }

   public org.omg.CORBA.Object read_Object() {
      return this.read_Object(null);
   }

   /**
    * Reads an IOR and turns it into a stub. If the expected type is not an ObjectImpl, as with an
    * RMI interface, the shared stub cache is searched for a class matching the IOR's codebase,
    * type id and this stream's loader. On a miss, newObjRef picks a class and the class of the
    * result is appended to the chain. The object is then narrowed to the expected type. Otherwise
    * the expected type is used directly as the stub class.
    */
   public org.omg.CORBA.Object read_Object(Class expectedType) {
      final com.ibm.rmi.IOR ior = this.getIOR();
      ior.read(this);
      if (expectedType != null && !ObjectImpl.class.isAssignableFrom(expectedType)) {
         // a dynamic stub is looked up by the interface it implements
         if (com.ibm.CORBA.iiop.DynamicStub.class.isAssignableFrom(expectedType)) {
            expectedType = expectedType.getInterfaces()[0];
         }

         boolean firstEntry = true;
         boolean matched = false;
         final String codebase = ior.getCodebase();
         final String typeId = ior.getTypeId();
         ClassInfo info = (ClassInfo)interfaceToStubCache.get(expectedType);
         if (info != null) {
            firstEntry = false;
            // Stops at the first matching entry or at the last entry in the chain, so on a miss
            // info is the tail where a new entry is linked.
            while (!(matched = info.matches(null, codebase, typeId, this.streamClassLoader)) && info.next() != null) {
               info = info.next();
            }
         }

         org.omg.CORBA.Object object;
         if (matched) {
            object = this.newObjRef(ior, info.getActualClass(), expectedType);
         }
         else {
            object = this.newObjRef(ior, null, expectedType);
            if (object != null) {
               // Caches the class of the object actually created, which may be a local object or a
               // generic stub rather than a generated one.
               final ClassInfo newInfo = new ClassInfo(object.getClass(), null, codebase, typeId, this.streamClassLoader);
               if (firstEntry) {
                  interfaceToStubCache.put(expectedType, newInfo);
               }
               else {
                  info.next(newInfo);
               }
            }
         }

         return (org.omg.CORBA.Object)PortableRemoteObject.narrow(object, expectedType);
      }
      else {
         return this.newObjRef(ior, expectedType, null);
      }
   }

   /**
    * A nil IOR gives null. With the ORB type used unqualified here, a local object for the key is
    * tried first. Otherwise a stub is built around the client subcontract delegate that the
    * registry chooses for this IOR.
    */
   protected org.omg.CORBA.Object newObjRef(final com.ibm.rmi.IOR ior, final Class stubClass, final Class expectedType) {
      if (ior.is_nil()) {
         return null;
      }
      else {
         final Profile profile = (Profile)ior.getProfile();
         final ObjectKey objectKey = profile.getObjectKeyObject();
         if (this.orb instanceof ORB) {
            final org.omg.CORBA.Object localObject = ((ORB)this.orb).lookupLocalObject(stubClass, expectedType, ior, objectKey);
            if (localObject != null) {
               return this.loadLocalStub(localObject, stubClass, expectedType, ior);
            }
         }

         return this.loadStub(ior, stubClass, ((SubcontractRegistry)((com.ibm.rmi.ORB)this.orb).getSubcontractRegistry()).getClientSubcontract(ior), expectedType);
      }
   }

   /**
    * A local object that is neither a skeleton nor a servant is returned as is when its class is
    * the stub class or compatible with the expected type; otherwise it is replaced by the servant
    * behind its delegate. A stub is then loaded for the servant. If that fails, a Tie raises
    * MARSHAL and any other servant is returned unchanged.
    */
   protected org.omg.CORBA.Object loadLocalStub(org.omg.CORBA.Object object, final Class stubClass, final Class expectedType, final IOR ior) {
      if (!(object instanceof InvokeHandler) && !(object instanceof DynamicImplementation) && !(object instanceof Servant)) {
         if (object.getClass() != stubClass && !ClassInfo.isCompatible(object.getClass(), expectedType, this.streamClassLoader)) {
            object = (org.omg.CORBA.Object)((Delegate)((ObjectImpl)object)._get_delegate()).getCorbaServant();
         }
         else {
            if (ORBRas.isTrcLogging) {
               ORBRas.orbTrcLogger.trace(4112L, this, "loadLocalStub:1226", "returning compatible stub:" + object.getClass().getName() + ", CL:" + object.getClass().getClassLoader());
            }

            return object;
         }
      }

      final org.omg.CORBA.Object stub = Utility.loadStub(object, stubClass, expectedType, ior.getCodebase(), false);
      if (stub != null) {
         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "loadLocalStub:1252", "returning stub:" + stub.getClass().getName() + ", CL:" + stub.getClass().getClassLoader());
         }

         return stub;
      }
      else if (object instanceof Tie) {
         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "loadLocalStub:1261", "failed to load stub, throwing MARSHAL");
         }

         throw new MARSHAL("Read Object Exception (2)", 1229125828, CompletionStatus.COMPLETED_NO);
      }
      else {
         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "loadLocalStub:1277", "failed to load stub, returning IDL servant:" + object.getClass());
         }

         return object;
      }
   }

   /**
    * With an explicit stub class, it is instantiated and any failure becomes MARSHAL, ThreadDeath
    * excepted. Otherwise a stub class is loaded from the IOR's type id and codebase, unless the id
    * is empty or already recorded in missStubCache. If that fails too, a generic stub is used:
    * _Remote_Stub for "RMI:" ids and _ObjectStub for others, both using the given delegate.
    */
   protected ObjectImpl loadStub(final com.ibm.rmi.IOR ior, final Class stubClass, final org.omg.CORBA.portable.Delegate delegate, final Class expectedType) {
      if (stubClass != null) {
         try {
            return newStub(stubClass, delegate);
         }
         catch (Throwable e) {
            if (e instanceof ThreadDeath) {
               throw (ThreadDeath)e;
            }

            if (e instanceof ClassNotFoundException) {
               if (ORBRas.isTrcLogging) {
                  ORBRas.orbTrcLogger.trace(8208L, thisClassName, "loadStub:1302", e.toString());
               }
            }
            else if (e instanceof Exception) {
               ORBRas.orbTrcLogger.exception(4104L, thisClassName, "loadStub:1307", (Exception)e);
            }
            else {
               ORBRas.orbTrcLogger.trace(4104L, thisClassName, "loadStub:1311", e.toString(), e);
            }

            throw new MARSHAL("READ_OBJECT_EXCEPTION (1) for stub class " + stubClass, 1229125827, CompletionStatus.COMPLETED_NO);
         }
      }

      final String typeId = ior.getTypeId();
      // type ids whose stub class could not be loaded are not tried again
      if (!missStubCache.contains(typeId) && typeId.length() > 0) {
         try {
            final String codebase = ior.getCodebase();
            final Class loadedClass = Utility.loadStubClass(typeId, codebase, expectedType, this.streamClassLoader);
            return newStub(loadedClass, delegate);
         }
         catch (Throwable e) {
            if (e instanceof ThreadDeath) {
               throw (ThreadDeath)e;
            }

            if (e instanceof ClassNotFoundException) {
               if (ORBRas.isTrcLogging) {
                  ORBRas.orbTrcLogger.trace(8208L, thisClassName, "loadStub:1334", e.toString());
               }
            }
            else if (e instanceof Exception) {
               ORBRas.orbTrcLogger.exception(4104L, thisClassName, "loadStub:1338", (Exception)e);
            }
            else {
               ORBRas.orbTrcLogger.trace(4104L, thisClassName, "loadStub:1342", e.toString(), e);
            }

            // The failure is recorded for every stream, so later references with this type id go
            // straight to the generic stub.
            missStubCache.add(typeId);
         }
      }

      ObjectImpl stub;
      if (typeId.startsWith("RMI:")) {
         stub = new _Remote_Stub();
      }
      else {
         stub = new _ObjectStub();
      }

      stub._set_delegate(delegate);
      return stub;
   }

   /**
    * Remote stubs are built with their no-argument constructor and any failure propagates. Other
    * stubs try that first and then fall back to a public constructor taking a portable Delegate.
    */
   protected static ObjectImpl newStub(final Class stubClass, final org.omg.CORBA.portable.Delegate delegate) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      if (java.rmi.Remote.class.isAssignableFrom(stubClass)) {
         final ObjectImpl stub = (ObjectImpl)stubClass.newInstance();
         stub._set_delegate(delegate);
         return stub;
      }
      else {
         try {
            final ObjectImpl stub = (ObjectImpl)stubClass.newInstance();
            stub._set_delegate(delegate);
            return stub;
         }
         catch (Throwable e) {
            if (e instanceof ThreadDeath) {
               throw (ThreadDeath)e;
            }
            else {
               if (ORBRas.isTrcLogging) {
                  ORBRas.orbTrcLogger.trace(8208L, thisClassName, "newStub:1406", e.toString());
               }

               // fall back to a constructor that takes the delegate
               final Object[] args = new Object[]{delegate};
               return (ObjectImpl)stubClass.getConstructor(delegateArgTypes).newInstance(args);
            }
         }
      }
   }

   public Object read_abstract_interface() {
      return this.read_abstract_interface(null);
   }

   /**
    * A leading boolean picks the form: true means an object reference follows, false a value.
    */
   public Object read_abstract_interface(final Class expectedType) {
      return this.read_boolean() ? this.read_Object(expectedType) : this.read_value();
   }

   /**
    * Reads a value completely. The fast path decides whether it can handle the value; for
    * PENDING_READ the value handler reads it using the position, class and repository ID that
    * fast_read_value left in the fields. Nested reads overwrite valueIndirection, so it is saved
    * and restored before the value is cached under its own tag position. Finally the chunk and end
    * tag are closed and the enclosing chunking is restored.
    */
   public Serializable read_value() {
      final Serializable fastValue = this.fast_read_value();
      if (fastValue != PENDING_READ) {
         return fastValue;
      }
      else {
         final int savedIndirection = this.valueIndirection;
         final boolean savedPrevIsChunked = this.prevIsChunked;
         // A handler borrowed here goes back to the pool in the finally block, so nested reads
         // that find one already set reuse it.
         boolean borrowedHandler = false;
         if (this.valueHandler == null) {
            borrowedHandler = true;
            this.valueHandler = ValueHandlerPool.getValueHandler();
         }

         Serializable value;
         try {
            value = this.valueHandler.readValue(this, this.valueIndirection, this.valueClass, this.repositoryIDString, null);
         }
         catch (CancelRequestException e) {
            // Cancellation is passed through unchanged; any other Exception or Error becomes
            // MARSHAL, and running out of memory becomes NO_MEMORY.
            throw e;
         }
         catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "read_value:1451", e);
            throw new MARSHAL("Unable to read value from underlying bridge : " + e.getMessage(), 1229125782, CompletionStatus.COMPLETED_NO);
         }
         catch (OutOfMemoryError e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read_value:1461", e.toString(), e);
            throw new NO_MEMORY("Unable to read value from underlying bridge : " + e.getMessage(), 1229126017, CompletionStatus.COMPLETED_NO);
         }
         catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read_value:1472", e.toString(), e);
            throw new MARSHAL("Unable to read value from underlying bridge : " + e.getMessage(), 1229125783, CompletionStatus.COMPLETED_NO);
         }
         finally {
            if (borrowedHandler) {
               ValueHandlerPool.returnValueHandler(this.valueHandler);
               this.valueHandler = null;
            }

         }

         this.valueIndirection = savedIndirection;
         this.addToValueCache(value);
         this.post_fast_read_value(savedPrevIsChunked);
         return value;
      }
   }

   /**
    * Handles the value forms this class can read itself. Tag 0 is null, and -1 is an indirection
    * to a cached value. Any other tag is a value header: chunking flag, optional codebase, then
    * type information. Wide strings, class descriptors and IDL types are read here; anything else
    * returns PENDING_READ with the stream just after the header and first chunk length, for the
    * value handler to continue.
    */
   public Serializable fast_read_value() {
      final int valueTag = this.readValueTag();
      if (valueTag == 0) {
         return null;
      }
      else {
         int valueOffset = this.get_offset();
         if (valueTag == -1) {
            // The indirection offset is relative to its own field, which starts where the tag
            // ended. A tag at 100 followed by -60 at 104 refers to the value whose tag is at 44.
            return this.readIndirection(valueOffset);
         }
         else {
            // Moves back over the tag so the cache key is the tag's position, the one indirections
            // point to.
            valueOffset -= 4;
            this.valueIndirection = valueOffset;
            this.prevIsChunked = this.isChunked;
            final boolean wasChunked = this.isChunked;
            this.isChunked = RepositoryId.isChunkedEncoding(valueTag);
            Object value;
            String codebase = null;
            if (RepositoryId.isCodeBasePresent(valueTag)) {
               codebase = this.read_codebase_URL();
            }

            // Type information 0 carries no ID, 2 is followed by one repository ID, and 6 by a
            // counted list whose first ID is used.
            switch (RepositoryId.getTypeInfo(valueTag)) {
               case 0:
                  this.repositoryIDString = RepositoryId.createForAnyType(null);
                  break;
               case 2:
                  this.repositoryIDString = this.read_repositoryId();
                  break;
               case 6:
                  this.repositoryIDString = this.read_repositoryIds();
                  break;
               default:
                  throw new MARSHAL("Undefined type information value in value_tag 0x" + Integer.toHexString(valueTag), 1229125789, CompletionStatus.COMPLETED_NO);
            }

            // Reads the first chunk length if chunked. end_flag is lowered in every case for
            // partners that use old nesting depths, otherwise only for chunked values, matching
            // the raise in readEndTag.
            this.start_block();
            if (this.useOldNestingDepths()) {
               --this.end_flag;
            }
            else if (this.isChunked) {
               --this.end_flag;
            }

            if (this.repositoryIDString.equals(RepositoryId.kWStringValueRepID)) {
               value = this.read_wstring();
            }
            else if (this.repositoryIDString.equals(RepositoryId.kClassDescValueRepID)) {
               value = this.readClass(valueOffset);
            }
            else {
               final RepositoryId repId = RepositoryId.cache.getId(this.repositoryIDString);
               // Proxy classes are rebuilt from the sending context's description; on failure the
               // class stays null and the value is left to the value handler.
               if (repId.isProxy()) {
                  try {
                     this.valueClass = this.loadProxyClass(this.repositoryIDString);
                  }
                  catch (Exception e) {
                     if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(4112L, this, "fast_read_value:1567", e.toString());
                     }

                     this.valueClass = null;
                  }
               }
               else {
                  try {
                     this.valueClass = repId.getClassFromType(codebase, this.streamClassLoader);
                  }
                  catch (ClassNotFoundException e) {
                     this.valueClass = null;
                     if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(4112L, this, "fast_read_value:1590", e.toString());
                     }
                  }
               }

               // non-IDL values are left to the value handler
               if ((this.valueClass == null || !org.omg.CORBA.portable.IDLEntity.class.isAssignableFrom(this.valueClass)) && !repId.isIDLType()) {
                  return PENDING_READ;
               }

               value = this.readIDLValue(valueOffset, this.repositoryIDString, this.valueClass, codebase);
            }

            this.addToValueCache(value);
            this.post_fast_read_value2(wasChunked);
            return (Serializable)value;
         }
      }
   }

   /**
    * Uses valueIndirection as the key, so it must still hold this value's tag position. Null
    * values are never stored, and an indirection to one raises FastIndirectionException.
    */
   public void addToValueCache(final Object value) {
      this.addToValueCache(this.valueIndirection, value);
   }

   public void addToValueCache(final int position, final Object value) {
      if (value != null) {
         if (this.valueCache == null) {
            this.valueCache = new Hashtable();
         }

         this.valueCache.put(new Integer(position), value);
      }
   }

   /**
    * Computed once from the partner version and cached as 1 or 0.
    */
   public boolean getOldSUID() {
      if (this.oldSUID == -1) {
         if (PartnerVersionUtil.useOldSUID(this.getPartnerMajor(), this.getPartnerMinor())) {
            this.oldSUID = 1;
         }
         else {
            this.oldSUID = 0;
         }
      }

      return this.oldSUID == 1;
   }

   public boolean getPrevIsChunked() {
      return this.prevIsChunked;
   }

   public int getValueIndirection() {
      return this.valueIndirection;
   }

   public String getRepositoryIDString() {
      return this.repositoryIDString;
   }

   public Class getValueClass() {
      return this.valueClass;
   }

   /**
    * Finishes a value read by the value handler. For chunked values, data the handler left unread,
    * nested values included, is skipped first. Then the chunk is closed, the end tag consumed, the
    * enclosing chunking restored and its next chunk opened. Running out of data at this point is
    * tolerated because the value is already complete; any other MARSHAL propagates.
    */
   public void post_fast_read_value(final boolean wasChunked) {
      try {
         if (this.isChunked) {
            this.skipToEndOfValue();
         }

         this.end_block();
         this.readEndTag();
         this.isChunked = wasChunked;
         this.start_block();
      }
      catch (MARSHAL marshal) {
         if (marshal.minor != 1330446344) {
            throw marshal;
         }

         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4112L, this, "post_fast_read_value:1701", "End of stream after object is fully read :" + marshal.getMessage());
         }
      }

   }

   /**
    * Strict form of post_fast_read_value: nothing is skipped, and end_block fails unless the
    * reader stopped exactly at the chunk end.
    */
   public void post_fast_read_value2(final boolean wasChunked) {
      this.end_block();
      this.readEndTag();
      this.isChunked = wasChunked;
      this.start_block();
   }

   public Object fast_read_abstract_interface() {
      return this.fast_read_abstract_interface(null);
   }

   /**
    * Same discriminator as read_abstract_interface, but values use the fast path and can come back
    * as PENDING_READ.
    */
   public Object fast_read_abstract_interface(final Class expectedType) {
      return this.read_boolean() ? this.read_Object(expectedType) : this.fast_read_value();
   }

   /**
    * Fast path driven by the caller's expected class. A tag without type information takes the
    * expected class's repository ID, and is rejected when there is none. IDL repository IDs
    * without an expected class go through the value factory. A different repository ID triggers
    * class resolution from the stream's ID.
    */
   public Serializable fast_read_value(final Class expectedClass) {
      final int valueTag = this.readValueTag();
      if (valueTag == 0) {
         return null;
      }
      else {
         int valueOffset = this.get_offset();
         if (valueTag == -1) {
            return this.readIndirection(valueOffset);
         }
         else {
            valueOffset -= 4;
            this.valueIndirection = valueOffset;
            String expectedRepId = null;
            if (expectedClass != null) {
               expectedRepId = RepositoryId.createForAnyType(expectedClass);
            }

            this.prevIsChunked = this.isChunked;
            final boolean wasChunked = this.isChunked;
            this.isChunked = RepositoryId.isChunkedEncoding(valueTag);
            Object value;
            String codebase = null;
            if (RepositoryId.isCodeBasePresent(valueTag)) {
               codebase = this.read_codebase_URL();
            }

            switch (RepositoryId.getTypeInfo(valueTag)) {
               case 0:
                  if (expectedClass == null) {
                     throw new MARSHAL("Missing repId in RMI valuetype encoding", 1229125784, CompletionStatus.COMPLETED_NO);
                  }

                  this.repositoryIDString = expectedRepId;
                  break;
               case 2:
                  this.repositoryIDString = this.read_repositoryId();
                  break;
               case 6:
                  this.repositoryIDString = this.read_repositoryIds();
                  break;
               default:
                  throw new MARSHAL("Undefined type information value in value_tag", 1229125785, CompletionStatus.COMPLETED_NO);
            }

            this.start_block();
            if (this.useOldNestingDepths()) {
               --this.end_flag;
            }
            else if (this.isChunked) {
               --this.end_flag;
            }

            if (this.repositoryIDString.equals(RepositoryId.kWStringValueRepID)) {
               value = this.read_wstring();
            }
            else if (this.repositoryIDString.equals(RepositoryId.kClassDescValueRepID)) {
               value = this.readClass(valueOffset);
            }
            else {
               final RepositoryId repId = RepositoryId.cache.getId(this.repositoryIDString);
               this.valueClass = expectedClass;
               if (!repId.isProxy()) {
                  if (this.valueClass == null && repId.isIDLType()) {
                     value = this.readFactoryValue(valueOffset, this.repositoryIDString, this.valueClass, codebase);
                     this.addToValueCache(value);
                     this.post_fast_read_value2(wasChunked);
                     return (Serializable)value;
                  }
                  else if (this.valueClass == null || !expectedRepId.equals(this.repositoryIDString)) {
                     try {
                        this.valueClass = repId.getClassFromType(this.valueClass, codebase, this.streamClassLoader);
                     }
                     catch (ClassNotFoundException e) {
                        if (ORBRas.isTrcLogging) {
                           ORBRas.orbTrcLogger.trace(4112L, this, "fast_read_value:1870", e.toString());
                        }
                     }
                  }
               }
               else {
                  try {
                     this.valueClass = this.loadProxyClass(this.repositoryIDString);
                  }
                  catch (Exception e) {
                     this.valueClass = null;
                     if (ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(4112L, this, "fast_read_value:1845", e.toString());
                     }
                  }
               }

               // Unlike the untyped variant, an IDL repository ID alone does not keep the value on
               // the fast path; the class must be an IDLEntity.
               if (this.valueClass == null || !org.omg.CORBA.portable.IDLEntity.class.isAssignableFrom(this.valueClass)) {
                  return PENDING_READ;
               }

               value = this.readIDLValue(valueOffset, this.repositoryIDString, this.valueClass, codebase);
            }

            this.addToValueCache(value);
            this.post_fast_read_value2(wasChunked);
            return (Serializable)value;
         }
      }
   }

   /**
    * Skips the rest of a chunked value: first the open chunk, then each long that follows. A
    * negative long at or above end_flag is this value's or an outer value's end tag and is pushed
    * back. A more negative one closes a nested value and is skipped. A value tag has its header
    * and first chunk skipped, and anything else is read again as a chunk length and that chunk
    * skipped. With end_flag -2, a -3 is skipped while a -2 or -1 stops the loop.
    */
   private void skipToEndOfValue() {
      if (this.blockLength != maxBlockLength) {
         this.skipToEndOfChunk();
      }

      while(true) {
         final int mark = this.mark();
         final int tag = this.read_long();
         if (tag < 0 && tag >= this.end_flag) {
            this.reset(mark);
            return;
         }

         // end tag of a nested value
         if (tag < this.end_flag) {
            continue;
         }

         if (tag >= maxBlockLength) {
            if (RepositoryId.isCodeBasePresent(tag)) {
               this.read_codebase_URL();
            }

            switch (RepositoryId.getTypeInfo(tag)) {
               case 0:
                  break;
               case 2:
                  this.read_repositoryId();
                  break;
               case 6:
                  this.read_repositoryIds();
                  break;
               default:
                  throw new MARSHAL("Undefined type information value in value_tag 0x" + Integer.toHexString(tag));
            }

            this.start_block();
            this.skipToEndOfChunk();
            continue;
         }

         this.reset(mark);
         this.start_block();
         this.skipToEndOfChunk();
      }
   }

   /**
    * Moves index to the end of the open chunk. When the chunk ends inside the buffer it jumps
    * directly; otherwise it steps through alignAndCheck, which brings in further fragments.
    */
   private void skipToEndOfChunk() {
      final int remaining = (int)(this.blockLength - this.index);
      if (remaining <= 0) {
         return;
      }

      if (remaining < this.size - this.index) {
         this.index += remaining;
      }
      else {
         int skipped = 0;

         int count;
         for(; skipped < remaining; skipped += count) {
            final int left = remaining - skipped;
            if (this.size - this.index > left) {
               count = left;
            }
            else {
               count = this.alignAndCheck(1, left);
            }

            this.index += count;
         }

      }
   }

   /**
    * Typed version of read_value(). A result not assignable to the expected class is only traced,
    * not rejected, so callers still need their own cast.
    */
   public Serializable read_value(final Class expectedClass) {
      if (ORBRas.isTrcLogging) {
         ORBRas.orbTrcLogger.entry(4100L, this, "read_value:1973", expectedClass);
      }

      Serializable value = this.fast_read_value(expectedClass);
      if (value == PENDING_READ) {
         final int savedIndirection = this.valueIndirection;
         final boolean savedPrevIsChunked = this.prevIsChunked;
         boolean borrowedHandler = false;
         if (this.valueHandler == null) {
            borrowedHandler = true;
            this.valueHandler = ValueHandlerPool.getValueHandler();
         }

         try {
            value = this.valueHandler.readValue(this, savedIndirection, this.valueClass, this.repositoryIDString, null);
         }
         catch (CancelRequestException e) {
            throw e;
         }
         catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "read_value:1992", e);
            throw new MARSHAL("Unable to read value from underlying bridge : " + e.getMessage(), 1229125786, CompletionStatus.COMPLETED_NO);
         }
         catch (OutOfMemoryError e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read_value:1999", e.toString(), e);
            throw new NO_MEMORY("Unable to read value from underlying bridge : " + e.getMessage(), 1229126018, CompletionStatus.COMPLETED_NO);
         }
         catch (Error e) {
            ORBRas.orbTrcLogger.trace(4104L, this, "read_value:2005", e.toString(), e);
            throw new MARSHAL("Unable to read value from underlying bridge : " + e.getMessage(), 1229125787, CompletionStatus.COMPLETED_NO);
         }
         finally {
            if (borrowedHandler) {
               ValueHandlerPool.returnValueHandler(this.valueHandler);
               this.valueHandler = null;
            }

         }

         this.valueIndirection = savedIndirection;
         this.addToValueCache(value);
         this.post_fast_read_value(savedPrevIsChunked);
      }

      if (value != null && expectedClass != null && !expectedClass.isAssignableFrom(value.getClass())) {
         ORBRas.orbTrcLogger.trace(8200L, thisClassName, "read_value:2029", "returning " + value.getClass().getName() + ", CL:" + value.getClass().getClassLoader() + " is not assignable to:" + expectedClass.getName() + ", CL:" + expectedClass.getClassLoader());
      }

      if (ORBRas.isTrcLogging) {
         ORBRas.orbTrcLogger.exit(4100L, this, "read_value:2041", value == null ? null : value.getClass().getName());
      }

      return value;
   }

   /**
    * Reads a boxed value with the caller's helper, but if the stream names a different repository
    * ID, the helper for that ID is used instead. prevIsChunked is left unchanged here.
    */
   public Serializable read_value(BoxedValueHelper helper) {
      final int valueTag = this.readValueTag();
      if (valueTag == 0) {
         return null;
      }
      else {
         int valueOffset = this.get_offset();
         if (valueTag == -1) {
            return this.readIndirection(valueOffset);
         }
         else {
            valueOffset -= 4;
            this.valueIndirection = valueOffset;
            final boolean wasChunked = this.isChunked;
            this.isChunked = RepositoryId.isChunkedEncoding(valueTag);
            String codebase = null;
            if (RepositoryId.isCodeBasePresent(valueTag)) {
               codebase = this.read_codebase_URL();
            }

            final int typeInfo = RepositoryId.getTypeInfo(valueTag);
            if (typeInfo != 0) {
               String repId;
               switch (typeInfo) {
                  case 2:
                     repId = this.read_repositoryId();
                     break;
                  case 6:
                     repId = this.read_repositoryIds();
                     break;
                  default:
                     throw new MARSHAL("Undefined type information value in value_tag 0x" + Integer.toHexString(valueTag), 1229125788, CompletionStatus.COMPLETED_NO);
               }

               if (!repId.equals(helper.get_id())) {
                  helper = Utility.getHelper(null, codebase, repId);
               }
            }

            this.start_block();
            if (this.useOldNestingDepths()) {
               --this.end_flag;
            }
            else if (this.isChunked) {
               --this.end_flag;
            }

            final Serializable value = helper.read_value(this);
            this.addToValueCache(value);
            this.post_fast_read_value2(wasChunked);
            return value;
         }
      }
   }

   /**
    * Fills a caller-supplied instance rather than reading a value header. It is cached first under
    * the current valueIndirection, so indirections inside its own data resolve to it.
    */
   public Serializable read_value(final Serializable value) {
      this.addToValueCache(value);
      if (value instanceof StreamableValue) {
         ((StreamableValue)value)._read(this);
      }
      else if (value instanceof CustomValue) {
         ((CustomValue)value).unmarshal(this);
      }

      return value;
   }

   /**
    * Every non-null, non-indirect value is read through the value factory; defaultRepId is used
    * only when the tag carries no type information.
    */
   public Serializable read_value(final String defaultRepId) {
      if (ORBRas.isTrcLogging) {
         ORBRas.orbTrcLogger.entry(4100L, this, "read_value:2147", defaultRepId);
      }

      final int valueTag = this.readValueTag();
      if (valueTag == 0) {
         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.exit(4100L, this, "read_value:2155", defaultRepId);
         }

         return null;
      }
      else {
         int valueOffset = this.get_offset();
         if (valueTag == -1) {
            final Serializable cached = this.readIndirection(valueOffset);
            if (ORBRas.isTrcLogging) {
               ORBRas.orbTrcLogger.exit(4100L, this, "read_value:2165", defaultRepId);
            }

            return cached;
         }
         else {
            valueOffset -= 4;
            this.valueIndirection = valueOffset;
            final boolean wasChunked = this.isChunked;
            this.isChunked = RepositoryId.isChunkedEncoding(valueTag);
            Object value;
            String codebase = null;
            if (RepositoryId.isCodeBasePresent(valueTag)) {
               codebase = this.read_codebase_URL();
            }

            String repId;
            switch (RepositoryId.getTypeInfo(valueTag)) {
               case 0:
                  repId = defaultRepId;
                  break;
               case 2:
                  repId = this.read_repositoryId();
                  break;
               case 6:
                  repId = this.read_repositoryIds();
                  break;
               default:
                  throw new MARSHAL("Undefined type information value in value_tag0x" + Integer.toHexString(valueTag), 1229125781, CompletionStatus.COMPLETED_NO);
            }

            this.start_block();
            if (this.useOldNestingDepths()) {
               --this.end_flag;
            }
            else if (this.isChunked) {
               --this.end_flag;
            }

            value = this.readFactoryValue(valueOffset, repId, null, codebase);
            this.addToValueCache(value);
            this.post_fast_read_value2(wasChunked);

            if (ORBRas.isTrcLogging) {
               ORBRas.orbTrcLogger.exit(4100L, this, "read_value:2221", defaultRepId);
            }

            return (Serializable)value;
         }
      }
   }

   /**
    * Nested reads change valueIndirection, so it is reset to this value's tag position for the
    * cache entry that follows.
    */
   private Class readClass(final int valueIndirection) {
      final Class value = Utility.readClassValue(this);
      this.valueIndirection = valueIndirection;
      return value;
   }

   /**
    * Reads through the factory found for the class, codebase and repository ID, then restores
    * valueIndirection as readClass does.
    */
   private Object readFactoryValue(final int valueIndirection, final String repId, final Class valueType, final String codebase) {
      final Serializable value = Utility.getFactory(valueType, codebase, this.orb, repId).read_value(this);
      this.valueIndirection = valueIndirection;
      return value;
   }

   /**
    * Reads a boxed IDL entity by calling the static read(InputStream) of the class named after
    * boxedClass with a "Helper" suffix. The method is looked up under doPrivileged, so a missing
    * method arrives wrapped in PrivilegedActionException. Every failure becomes MARSHAL, except
    * ThreadDeath thrown by the helper.
    */
   private Object readBoxedIDLEntity(final Class boxedClass, final String codebase) {
      try {
         final ClassLoader loader = boxedClass == null ? null : boxedClass.getClassLoader();
         final String helperName = boxedClass.getName() + "Helper";
         final Class helperClass = Utility.loadClassForClass(helperName, codebase, loader, boxedClass, loader);
         final Method readMethod = (Method)AccessController.doPrivileged(new PrivilegedExceptionAction() {
            public Object run() throws NoSuchMethodException {
               return helperClass.getMethod(kReadMethod, CDRInputStream.argTypes);
            }
         });
         return readMethod.invoke(null, this);
      }
      catch (ClassNotFoundException e) {
         ORBRas.orbTrcLogger.exception(4104L, this, "readBoxedIDLEntity:2277", e);
         throw new MARSHAL(e.getMessage(), 1229125790, CompletionStatus.COMPLETED_NO);
      }
      catch (PrivilegedActionException e) {
         final Exception cause = e.getException();
         ORBRas.orbTrcLogger.exception(4104L, this, "readBoxedIDLEntity:2285", cause);
         throw new MARSHAL(cause.getMessage(), 1229125791, CompletionStatus.COMPLETED_NO);
      }
      catch (IllegalAccessException e) {
         ORBRas.orbTrcLogger.exception(4104L, this, "readBoxedIDLEntity:2292", e);
         throw new MARSHAL(e.getMessage(), 1229125792, CompletionStatus.COMPLETED_NO);
      }
      catch (InvocationTargetException e) {
         final Throwable target = e.getTargetException();
         if (target instanceof ThreadDeath) {
            throw (ThreadDeath)target;
         }

         if (target instanceof Exception) {
            ORBRas.orbTrcLogger.exception(4104L, this, "readBoxedIDLEntity:2303", (Exception)target);
         }
         else {
            ORBRas.orbTrcLogger.trace(4104L, this, "readBoxedIDLEntity:2307", target.getMessage(), target);
         }

         throw new MARSHAL("InvocationTargetException:" + target.getMessage(), 1229125793, CompletionStatus.COMPLETED_NO);
      }
   }

   /**
    * Chooses the reader: with no class, the helper for the repository ID; StreamableValue and
    * CustomValue go to the factory; ValueBase types use their helper; any other IDLEntity is
    * treated as a boxed type.
    */
   private Object readIDLValue(final int valueIndirection, final String repId, final Class valueType, final String codebase) {
      if (valueType == null) {
         return Utility.getHelper(null, codebase, repId).read_value(this);
      }
      else if (StreamableValue.class.isAssignableFrom(valueType) || CustomValue.class.isAssignableFrom(valueType)) {
         return this.readFactoryValue(valueIndirection, repId, valueType, codebase);
      }
      else {
         return org.omg.CORBA.portable.ValueBase.class.isAssignableFrom(valueType) ? Utility.getHelper(valueType, codebase, repId).read_value(this) : this.readBoxedIDLEntity(valueType, codebase);
      }
   }

   /**
    * Resolves an indirection by reading the relative offset at position; a missing entry raises
    * FastIndirectionException with the absolute target.
    */
   private Serializable readIndirection(final int position) {
      Object cached = null;
      final int target = position + this.read_long();
      final Integer key = new Integer(target);
      if (this.valueCache != null) {
         cached = this.valueCache.get(key);
      }

      if (cached != null) {
         return (Serializable)cached;
      }
      else {
         throw new FastIndirectionException(target);
      }
   }

   /**
    * For chunked values, a long that is not the expected end tag is pushed back, so an absent tag
    * is tolerated. end_flag rises exactly once when the value was chunked or old nesting depths
    * apply, which matches the decrement when the value began.
    */
   private void readEndTag() {
      if (this.isChunked) {
         final int mark = this.mark();
         final int endTag = this.read_long();
         if (endTag != this.end_flag) {
            this.reset(mark);
         }

         if (!this.useOldNestingDepths()) {
            ++this.end_flag;
         }
      }

      if (this.useOldNestingDepths()) {
         ++this.end_flag;
      }

   }

   /**
    * Stream position of the cursor: start 12, index 40 and offset 100 give 128.
    */
   public int get_offset() {
      return this.index - this.start + this.offset;
   }

   /**
    * Opens a custom-marshaled section. A null tag means nothing was written, so every read fails
    * until end_value. Otherwise the tag must be chunked, with one repository ID and no codebase,
    * and the stream must already be chunked. The previous level is saved and the new end_flag
    * becomes the level that alignAndCheck enforces.
    */
   public void start_value() {
      final int valueTag = this.readValueTag();
      if (valueTag == 0) {
         this.customStreamEnd = true;
      }
      else {
         if (RepositoryId.isChunkedEncoding(valueTag) && RepositoryId.getTypeInfo(valueTag) == 2 && !RepositoryId.isCodeBasePresent(valueTag)) {
            if (!this.isChunked) {
               throw new MARSHAL("start_value called outside of chunked encoding", 1229125868, CompletionStatus.COMPLETED_MAYBE);
            }

            this.read_repositoryId();
            this.start_block();
            --this.end_flag;
            if (this.customStreamStack == null) {
               this.customStreamStack = new Stack();
            }

            this.customStreamStack.push(new Integer(this.customStreamLevel));
            this.customStreamLevel = this.end_flag;
         }
         else {
            throw new MARSHAL("Invalid start_value valuetag: " + Integer.toHexString(valueTag), 1229125867, CompletionStatus.COMPLETED_MAYBE);
         }
      }
   }

   /**
    * Must pair with start_value. It restores the outer level, skips unread data, closes the chunk
    * and end tag, and reopens the enclosing chunk. After a null section it only clears the end
    * flag.
    */
   public void end_value() {
      if (this.customStreamEnd) {
         this.customStreamEnd = false;
      }
      else {
         this.customStreamLevel = (Integer)this.customStreamStack.pop();
         this.skipToEndOfValue();
         this.end_block();
         this.readEndTag();
         this.start_block();
      }
   }

   /**
    * Reads the next chunk length when chunked. A value that is not a positive length below the
    * sentinel is an end tag, value tag or null marker, so the cursor is moved back 4 bytes to
    * leave it for the caller. The relative length becomes an absolute end index: length 16 read
    * with index then at 200 gives 216.
    */
   private void start_block() {
      if (this.isChunked) {
         // Clearing the chunk end first stops the read_long below from seeing blockLength equal to
         // index and calling start_block again.
         this.blockLength = maxBlockLength;
         this.blockLength = this.read_long();
         // not a chunk length: push the value back
         if (this.blockLength <= 0L || this.blockLength >= maxBlockLength) {
            this.blockLength = maxBlockLength;
            this.index -= 4;
            return;
         }

         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4112L, this, "start_block:2445", "start block index_hex " + Integer.toHexString(this.get_offset()) + " blocklength_hex " + Long.toHexString(this.blockLength));
         }

         this.blockLength += this.index;
      }

   }

   /**
    * A value must stop exactly at its chunk end; any gap or overrun raises MARSHAL.
    */
   private void end_block() {
      if (this.blockLength != maxBlockLength) {
         if (this.blockLength != this.index) {
            throw new MARSHAL("Incorrect chunk length " + this.blockLength + " at offset " + this.index, 1229125854, CompletionStatus.COMPLETED_NO);
         }

         this.blockLength = maxBlockLength;
      }

   }

   /**
    * Reads the value tag long; the indirection marker is excluded from tracing.
    */
   public int readValueTag() {
      final int valueTag = this.read_long();
      if (valueTag != -1 && ORBRas.isTrcLogging) {
         ORBRas.orbTrcLogger.trace(4112L, this, "readValueTag:2478", "read value tag " + Integer.toHexString(valueTag) + " index_hex " + Integer.toHexString(this.get_offset() - 4));
      }

      return valueTag;
   }

   public org.omg.CORBA.ORB orb() {
      return this.orb;
   }

   /**
    * Returns the stored connection or asks an IIOPInputStream subclass for one; null when neither
    * applies.
    */
   private Connection getConnection() {
      if (this.conn != null) {
         return this.conn;
      }
      else {
         if (this instanceof IIOPInputStream) {
            this.conn = ((IIOPInputStream)this).getConnection();
         }

         return this.conn;
      }
   }

   /**
    * Returns the sending context's codebase. The connection's codebase IOR replaces the stored one
    * on each call until a delegate is cached. Without any IOR, the runtime codebase comes from the
    * value handler, so one must be in place, as loadProxyClass ensures. A delegate of the wrong
    * type is traced and null returned.
    */
   public CodeBase getFVDCodeBase() {
      if (this.cbDelegate == null) {
         final Connection connection = this.getConnection();

         try {
            if (connection != null) {
               this.codeBaseServerIOR = connection.getCodeBaseRef();
            }

            if (this.codeBaseServerIOR == null) {
               if (this.runTimeCodeBase != null) {
                  return this.runTimeCodeBase;
               }

               this.runTimeCodeBase = (CodeBase)this.valueHandler.getRunTimeCodeBase();
               return this.runTimeCodeBase;
            }

            if (connection != null) {
               this.cbDelegate = (FVDCodeBaseDelegate)connection.getFVDCodeBase();
            }
            else {
               this.cbDelegate = FVDCodeBaseDelegate.createFVDCodeBaseDelegate(this.orb, this.codeBaseServerIOR);
            }
         }
         catch (ClassCastException e) {
            ORBRas.orbTrcLogger.exception(4104L, thisClassName, "getFVDCodeBase:2542", e);
            return null;
         }
      }

      return this.cbDelegate;
   }

   /**
    * Resolution order: explicit setting, then the connection, then ISO-8859-1.
    */
   private int getTcsC() {
      if (this.tcsChar != -1) {
         return this.tcsChar;
      }
      else {
         final Connection connection = this.getConnection();
         if (connection != null) {
            this.tcsChar = connection.getCharCodeSet();
         }
         else {
            this.tcsChar = CodeSetMapping.ISO_8859_1;
         }

         return this.tcsChar;
      }
   }

   /**
    * Resolution order: explicit setting, then the connection (a 0 there is replaced by the ORB's
    * default when one is set), then UCS2 with no connection. A remaining 0 becomes UCS2 for
    * partner versions flagged by noWCharCodeset, and otherwise makes getTcsWConverter throw.
    */
   private int getTcsW() {
      if (this.tcsWChar != -1) {
         return this.tcsWChar;
      }
      else {
         final Connection connection = this.getConnection();
         if (connection != null) {
            this.tcsWChar = connection.getWCharCodeSet();
            if (this.tcsWChar == 0 && ((ORB)this.orb).getWCharDefault() != 0) {
               this.tcsWChar = ((ORB)this.orb).getWCharDefault();
            }
         }
         else {
            this.tcsWChar = CodeSetMapping.UCS2;
         }

         if (this.tcsWChar == 0 && PartnerVersionUtil.noWCharCodeset(this.getPartnerMajor(), this.getPartnerMinor())) {
            this.tcsWChar = CodeSetMapping.UCS2;
         }

         return this.tcsWChar;
      }
   }

   /**
    * Builds the char converter once, treating code set 0 as ISO-8859-1, under doPrivileged on a
    * resettable JVM. It must be byte-oriented because read_char decodes a single octet.
    */
   private TcsToCharConverter getTcsCConverter() {
      if (this.tcsCConverter == null) {
         int codeSet = this.getTcsC();
         if (codeSet == 0) {
            codeSet = CodeSetMapping.ISO_8859_1;
         }

         final int finalCodeSet = codeSet;
         if (ExtendedSystem.isResettableJVM()) {
            AccessController.doPrivileged(new PrivilegedAction() {
               public Object run() {
                  CDRInputStream.this.tcsCConverter = TcsToCharConverter.getConverter(finalCodeSet);
                  return null;
               }
            });
         }
         else {
            this.tcsCConverter = TcsToCharConverter.getConverter(codeSet);
         }

         if (!this.tcsCConverter.isByteOriented()) {
            throw new INTERNAL("non-byte-oriented char code set " + codeSet + " specified", 1229125043, CompletionStatus.COMPLETED_NO);
         }
      }

      return this.tcsCConverter;
   }

   /**
    * A wchar code set of 0 is rejected, and so is a byte-oriented converter, because wchar data is
    * read as 16-bit units.
    */
   private TcsToCharConverter getTcsWConverter() {
      if (this.tcsWConverter == null) {
         final int codeSet = this.getTcsW();
         if (codeSet == 0) {
            throw new BAD_PARAM("wchar transmission code not set in service context - Tcs wchar", 1330446359, CompletionStatus.COMPLETED_NO);
         }

         this.tcsWConverter = TcsToCharConverter.getConverter(codeSet);
         if (this.tcsWConverter.isByteOriented()) {
            throw new INTERNAL("byte-oriented wchar code set " + codeSet + " specified", 1229125045, CompletionStatus.COMPLETED_NO);
         }
      }

      return this.tcsWConverter;
   }

   /**
    * Reads element by element, so alignment, chunk boundaries and code-set conversion apply to
    * each element; the typed array readers below do the same.
    */
   public final void read_boolean_array(final boolean[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_boolean();
      }

   }

   public final void read_char_array(final char[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_char();
      }

   }

   public final void read_wchar_array(final char[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_wchar();
      }

   }

   public final void read_short_array(final short[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_short();
      }

   }

   /**
    * Reads the same bits as the signed version; the unsigned aliases below work the same way.
    */
   public final void read_ushort_array(final short[] dest, final int destOffset, final int length) {
      this.read_short_array(dest, destOffset, length);
   }

   public final void read_long_array(final int[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_long();
      }

   }

   public final void read_ulong_array(final int[] dest, final int destOffset, final int length) {
      this.read_long_array(dest, destOffset, length);
   }

   public final void read_longlong_array(final long[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_longlong();
      }

   }

   public final void read_ulonglong_array(final long[] dest, final int destOffset, final int length) {
      this.read_longlong_array(dest, destOffset, length);
   }

   public final void read_float_array(final float[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_float();
      }

   }

   public final void read_double_array(final double[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_double();
      }

   }

   public final void read_any_array(final Any[] dest, final int destOffset, final int length) {
      for(int i = 0; i < length; ++i) {
         dest[i + destOffset] = this.read_any();
      }

   }

   /**
    * Moves back to start and adds the index reached to offset so get_offset keeps rising: start 0,
    * index 50 and offset 0 become index 0 and offset 50, and get_offset still reports 50.
    */
   public final void rewind() {
      this.offset += this.index;
      this.index = this.start;
   }

   /**
    * Looks only at the current buffer, not at fragments that may still arrive.
    */
   public final boolean isAtEnd() {
      return this.index == this.size;
   }

   /**
    * Counts only the bytes left in the current buffer.
    */
   public int available() throws IOException {
      return this.size - this.index;
   }

   /**
    * The mark is a buffer index, so it is only meaningful while the same buffer is in use; reset
    * moves the cursor without touching chunk state.
    */
   public int mark() {
      return this.index;
   }

   public void reset(final int index) {
      this.index = index;
   }

   /**
    * Rebuilds a dynamic proxy class from the sending context. A value handler is borrowed only
    * long enough to obtain the codebase. Each supported interface in the full value description is
    * loaded by repository ID, and the proxy is defined in the stream loader or the thread's
    * context loader. Returns null when the description lists no interfaces; without a codebase it
    * throws IOException.
    */
   private Class loadProxyClass(final String repId) throws ClassNotFoundException, IOException {
      boolean borrowedHandler = false;
      if (this.valueHandler == null) {
         borrowedHandler = true;
         this.valueHandler = ValueHandlerPool.getValueHandler();
      }

      final CodeBase codeBase = this.getFVDCodeBase();
      if (borrowedHandler) {
         ValueHandlerPool.returnValueHandler(this.valueHandler);
         this.valueHandler = null;
      }

      if (codeBase == null) {
         if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, thisClassName, "loadProxyClass:2756", "No sending context");
         }

         throw new IOException("No sending context");
      }
      else {
         final FullValueDescription description = codeBase.meta(repId);
         Class proxyClass = null;
         if (description.supported_interfaces != null) {
            final Class[] interfaces = new Class[description.supported_interfaces.length];

            for(int i = 0; i < description.supported_interfaces.length; ++i) {
               final RepositoryId interfaceId = RepositoryId.cache.getId(description.supported_interfaces[i]);
               if (this.streamClassLoader != null) {
                  interfaces[i] = interfaceId.getClassFromType(null, this.streamClassLoader);
               }
               else {
                  interfaces[i] = interfaceId.getClassFromType();
               }
            }

            if (this.streamClassLoader != null) {
               proxyClass = Proxy.getProxyClass(this.streamClassLoader, interfaces);
            }
            else {
               proxyClass = Proxy.getProxyClass(Thread.currentThread().getContextClassLoader(), interfaces);
            }

            return proxyClass;
         }
         else {
            if (ORBRas.isTrcLogging) {
               ORBRas.orbTrcLogger.trace(8208L, thisClassName, "loadProxyClass:2787", "No Interfaces available for the class");
            }

            return null;
         }
      }
   }

   /**
    * Count -1 means the list was sent before, with its start given by the following relative
    * offset. Otherwise the position of the count field is recorded against the first ID, the
    * remaining IDs are read and discarded, and the first ID is returned.
    */
   private String read_repositoryIds() {
      final int count = this.read_long();
      if (count == -1) {
         final int position = this.get_offset() + this.read_long();
         if (this.repositoryIdCache != null && this.repositoryIdCache.containsOrderedVal(position)) {
            return (String)this.repositoryIdCache.getKey(position);
         }
         else {
            throw new MARSHAL("Unable to locate array of repository IDs from indirection " + position, 1229125794, CompletionStatus.COMPLETED_NO);
         }
      }
      else {
         final int position = this.get_offset() - 4;
         final String firstId = this.read_repositoryId();
         if (this.repositoryIdCache == null) {
            this.repositoryIdCache = new CacheTable(false);
         }

         this.repositoryIdCache.put(firstId, position);

         for(int i = 1; i < count; ++i) {
            this.read_repositoryId();
         }

         return firstId;
      }
   }

   /**
    * A null from readRepIdOrIndirection means an indirection: the next long is an offset from its
    * own position to an earlier ID string. Otherwise the ID is recorded with the position of its
    * length field.
    */
   private final String read_repositoryId() {
      final String repId = this.readRepIdOrIndirection();
      if (repId == null) {
         final int position = this.get_offset() + this.read_long();
         if (this.repositoryIdCache != null && this.repositoryIdCache.containsOrderedVal(position)) {
            return (String)this.repositoryIdCache.getKey(position);
         }
         else {
            throw new MARSHAL("RepID indirection @ " + (this.index - this.start), 1229125795, CompletionStatus.COMPLETED_MAYBE);
         }
      }
      else {
         if (this.repositoryIdCache == null) {
            this.repositoryIdCache = new CacheTable(false);
         }

         this.repositoryIdCache.put(repId, this.stringIndirection);
         return repId;
      }
   }

   /**
    * Same scheme as read_repositoryId, but codebases are decoded with the negotiated char code set
    * and kept in their own cache.
    */
   private final String read_codebase_URL() {
      final String codebase = this.readStringOrIndirection(true);
      if (codebase == null) {
         final int position = this.get_offset() + this.read_long();
         if (this.codebaseCache != null && this.codebaseCache.containsVal(position)) {
            return (String)this.codebaseCache.getKey(position);
         }
         else {
            throw new MARSHAL("Codebase indirection @ " + (this.index - this.start), 1229125796, CompletionStatus.COMPLETED_MAYBE);
         }
      }
      else {
         if (this.codebaseCache == null) {
            this.codebaseCache = new CacheTable(false);
         }

         this.codebaseCache.put(codebase, this.stringIndirection);
         return codebase;
      }
   }

   public Object read_Abstract() {
      return this.read_abstract_interface();
   }

   public Serializable read_Value() {
      return this.read_value();
   }

   /**
    * Each holder variant reads into holder.value, which the caller must already have allocated
    * large enough.
    */
   public void read_any_array(final AnySeqHolder holder, final int destOffset, final int length) {
      this.read_any_array(holder.value, destOffset, length);
   }

   public void read_boolean_array(final BooleanSeqHolder holder, final int destOffset, final int length) {
      this.read_boolean_array(holder.value, destOffset, length);
   }

   public void read_char_array(final CharSeqHolder holder, final int destOffset, final int length) {
      this.read_char_array(holder.value, destOffset, length);
   }

   public void read_wchar_array(final WCharSeqHolder holder, final int destOffset, final int length) {
      this.read_wchar_array(holder.value, destOffset, length);
   }

   public void read_octet_array(final OctetSeqHolder holder, final int destOffset, final int length) {
      this.read_octet_array(holder.value, destOffset, length);
   }

   public void read_short_array(final ShortSeqHolder holder, final int destOffset, final int length) {
      this.read_short_array(holder.value, destOffset, length);
   }

   public void read_ushort_array(final UShortSeqHolder holder, final int destOffset, final int length) {
      this.read_ushort_array(holder.value, destOffset, length);
   }

   public void read_long_array(final LongSeqHolder holder, final int destOffset, final int length) {
      this.read_long_array(holder.value, destOffset, length);
   }

   public void read_ulong_array(final ULongSeqHolder holder, final int destOffset, final int length) {
      this.read_ulong_array(holder.value, destOffset, length);
   }

   public void read_ulonglong_array(final ULongLongSeqHolder holder, final int destOffset, final int length) {
      this.read_ulonglong_array(holder.value, destOffset, length);
   }

   public void read_longlong_array(final LongLongSeqHolder holder, final int destOffset, final int length) {
      this.read_longlong_array(holder.value, destOffset, length);
   }

   public void read_float_array(final FloatSeqHolder holder, final int destOffset, final int length) {
      this.read_float_array(holder.value, destOffset, length);
   }

   public void read_double_array(final DoubleSeqHolder holder, final int destOffset, final int length) {
      this.read_double_array(holder.value, destOffset, length);
   }

   public String[] _truncatable_ids() {
      return _ids;
   }

   /**
    * Writes a hex dump of the whole buffer from index 0 to standard output, 16 bytes per row
    * followed by the same bytes as text in the platform charset. The last row is padded with 00 in
    * hex only.
    */
   public void printBuffer() {
      for(int row = 0; row < this.size; row += 16) {
         int printable = 0;

         for(int column = 0; column < 16; ++column) {
            int value;
            if (row + column >= this.size) {
               value = 0;
            }
            else {
               value = this.buf[row + column];
               ++printable;
            }

            if (value < 0) {
               value = 256 + value;
            }

            String hex = Integer.toHexString(value);
            if (hex.length() == 1) {
               hex = "0" + hex;
            }

            System.out.print(hex + " ");
         }

         System.out.println(new String(this.buf, row, printable));
      }

   }

   /**
    * Clears the shared interface-to-stub cache and returns true; missStubCache is left as it is.
    */
   private static boolean ibmJVMTidyUp() {
      if (interfaceToStubCache != null) {
         interfaceToStubCache.clear();
      }

      return true;
   }

   /**
    * Computed once per stream from the partner version; it decides whether every value or only
    * chunked values change end_flag.
    */
   protected boolean useOldNestingDepths() {
      if (!this.haveCheckedOldNestingDepths) {
         this.useOldNestingDepths = PartnerVersionUtil.useOldNestingDepths(this.getPartnerMajor(), this.getPartnerMinor());
         this.haveCheckedOldNestingDepths = true;
      }

      return this.useOldNestingDepths;
   }

   /**
    * Bytes left in the current buffer, the same count as available.
    */
   public int getSize() {
      return this.size - this.index;
   }

   /**
    * Drops caches, converters and the buffer reference; later reads would hit a null buffer.
    */
   public void close() throws IOException {
      this.typeMap = null;
      this.tcsCConverter = null;
      this.tcsWConverter = null;
      if (this.valueCache != null) {
         this.valueCache.clear();
         this.valueCache = null;
      }

      this.buf = null;
   }

   static {
      // The marker is a private type so no value read from a stream can be identical to it.
      PENDING_READ = new PendingReadMarker();
      interfaceToStubCache = new Hashtable();
      missStubCache = Collections.synchronizedSet(new HashSet());
      delegateArgTypes = new Class[]{org.omg.CORBA.portable.Delegate.class};
      argTypes = new Class[]{org.omg.CORBA.portable.InputStream.class};
      _id = "IDL:omg.org/CORBA/DataInputStream:1.0";
      _ids = new String[]{_id};
   }

   /**
    * Serializable only so the marker fits the Serializable return type of fast_read_value.
    */
   private static final class PendingReadMarker implements Serializable {
   }
}

/*
 * Marshals data into a byte buffer in CORBA CDR form, following the stream's byte order, the GIOP
 * version and the negotiated char and wchar code sets. Writes reserve space through
 * alignAndReserve, which pads, grows the buffer through the ORB's buffer pools when it has them,
 * and opens a value chunk while mustChunk is set. Values get a tag, repository ids, optional
 * chunking and end tags; fast_write_value may return PENDING_WRITE, after which the caller writes
 * the fields and calls post_fast_write_value. Offset caches turn repeated values and strings into
 * indirections, and TypeCode positions are shared with encapsulations.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ClientSubcontract;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.AnyImpl;
import com.ibm.rmi.corba.TypeCodeImpl;
import com.ibm.rmi.io.ValueHandlerImpl;
import com.ibm.rmi.io.ValueHandlerPool;
import com.ibm.rmi.util.CacheTable;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;
import com.ibm.rmi.util.Utility;
import com.ibm.rmi.util.buffer.ByteBuffer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.IdentityHashMap;
import java.util.Map;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.DataOutputStream;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.CustomValue;
import org.omg.CORBA.portable.IDLEntity;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.StreamableValue;
import org.omg.CORBA.portable.ValueBase;
import org.omg.CORBA.portable.ValueOutputStream;

public class CDROutputStream extends com.ibm.CORBA.iiop.CDROutputStream implements DataOutputStream, ValueOutputStream, PartnerVersion
{
    /**
     * Base value tag; the low bits added in writeValue mark a codebase (1), a single repository id
     * (2) or a list of them (6), and chunking (8), so a chunked value with one id and no codebase
     * gets 0x7fffff0a.
     */
    private static final int VALUE_TAG = 0x7fffff00;

    /**
     * Current buffer; index is the next byte to write and also the count of bytes written so far.
     */
    protected byte[] buf;
    protected int index;
    /**
     * Added to index by get_offset; only beginEncapsulation sets it, so an encapsulation's offsets
     * line up with the enclosing stream.
     */
    protected int offset;
    protected boolean littleEndian;
    protected org.omg.CORBA.ORB orb;
    /**
     * Pool that buf came from, or null when buf was allocated here; grow and releaseBuffer give a
     * pooled buf back to it.
     */
    private BufferPool pool;
    private byte GIOPMajor = 1;
    private byte GIOPMinor = 2;
    /**
     * -1 means unset: the converters then take the code set from the connection or a default.
     */
    private int tcsChar = -1;
    private int tcsWChar = -1;
    /**
     * Built lazily by getCConverter and getWConverter and dropped by setCodeSets.
     */
    private TcsToCharConverter cConverter;
    private TcsToCharConverter wConverter;
    /**
     * Offset in buf of the open chunk's length slot, or -1 when no chunk is open.
     */
    private int chunkPos = -1;
    /**
     * While true, the next reserve opens a chunk if none is open; it is set while the body of a
     * chunked value is written.
     */
    private boolean mustChunk;
    /**
     * mustChunk as it was before the latest value header, read by callers of fast_write_value
     * through getPrevMustChunk.
     */
    private boolean prevMustChunk;
    /**
     * Next end tag: decremented on entering a chunked value and incremented after its end tag, so
     * with no other values open a chunked value ends with -1, and one nested in it with -2.
     */
    private int endFlag;
    /**
     * Value left for the caller when writeValue returns PENDING_WRITE.
     */
    private Object currentObject;
    /**
     * Maps written values to the offsets of their headers for indirections; made on first use.
     */
    private CacheTable valueCache;
    /**
     * Offsets of repository ids and of codebase strings already written, kept apart so each kind
     * indirects only to its own.
     */
    private CacheTable repIdCache;
    private CacheTable codebaseCache;
    /**
     * Map shared by the TypeCodes of one top-level write_TypeCode and the encapsulations nested in
     * it; null between top-level writes.
     */
    private Map typeCodePositions;

    public CDROutputStream(org.omg.CORBA.ORB orb) {
        // Size 0 asks for a pooled buffer when the ORB has one, in big-endian order.
        this(orb, 0, false);
    }

    public CDROutputStream(org.omg.CORBA.ORB orb, int bufSize) {
        this(orb, bufSize, false);
    }

    public CDROutputStream(org.omg.CORBA.ORB orb, int bufSize, boolean littleEndian) {
        this.orb = orb;
        this.littleEndian = littleEndian;
        // Only a com.ibm.rmi.corba.ORB supplies a pool; other ORBs always get an owned buffer.
        BufferPool fragPool = orb instanceof com.ibm.rmi.corba.ORB ? ((com.ibm.rmi.corba.ORB) orb).getBufferPool() : null;
        // A size of zero or less asks for a pooled buffer; with no pool the inherited default size
        // is used instead.
        if (bufSize <= 0 && fragPool != null) {
            pool = fragPool;
            buf = fragPool.getBuffer();
        } else {
            buf = new byte[bufSize > 0 ? bufSize : getDefaultBufferSize()];
        }
    }

    public void setGIOPVersion(byte major, byte minor) {
        GIOPMajor = major;
        GIOPMinor = minor;
    }

    public void setCodeSets(int tcsChar, int tcsWChar) {
        // Resetting the converters makes the next char or wchar write rebuild them from the new
        // code sets.
        this.tcsChar = tcsChar;
        this.tcsWChar = tcsWChar;
        cConverter = null;
        wConverter = null;
    }

    public org.omg.CORBA.ORB orb() {
        return orb;
    }

    protected Connection getConnection() {
        // No connection here, so the partner getters below report 0 and the converters fall back
        // to their default code sets.
        return null;
    }

    public short getPartnerMajor() {
        Connection conn = getConnection();
        return conn == null ? 0 : conn.getPartnerMajor();
    }

    public short getPartnerMinor() {
        Connection conn = getConnection();
        return conn == null ? 0 : conn.getPartnerMinor();
    }

    public short getPartnerExtended() {
        Connection conn = getConnection();
        return conn == null ? 0 : conn.getPartnerExtended();
    }

    private boolean preGIOP12() {
        // True for GIOP 1.0 and 1.1, which encode wchar and wstring differently from 1.2.
        return GIOPMajor == 1 && GIOPMinor <= 1;
    }

    // ---- buffer management

    /** Pads to alignment and makes room for n bytes, opening a value chunk first when one is due. */
    protected final void alignAndReserve(int align, int n) {
        // The chunk is opened before any padding, so the padding and the data fall inside it.
        if (mustChunk && chunkPos < 0) openChunk();
        // Reserves for the worst-case padding of align-1 bytes: with index 5, align 4 and n 4 it
        // needs 5+3+4=12 bytes, then padding moves index to 8. align must be a power of two for
        // the mask below.
        while (index + align - 1 + n > buf.length) {
            grow(align, n);
            // A fragmenting grow may have sent buf and closed the chunk, so one is reopened in the
            // new buffer; the loop repeats until the padded data fits.
            if (mustChunk && chunkPos < 0) openChunk();
        }
        while ((index & (align - 1)) != 0) buf[index++] = 0;
    }

    /** Makes room in buf for align-1+n more bytes; a fragmenting subclass sends buf here (after endChunk()). */
    protected void grow(int align, int n) {
        // Asks for a little more than the exact need: with a 1024-byte buf, index 1020, align 4
        // and n 8, needed is 1040, so a large-data pool buffer is taken if it holds 1040 and is
        // bigger than buf, else a 2048-byte array is made.
        int needed = index + align + n + 8;
        BufferPool large = orb instanceof com.ibm.rmi.corba.ORB ? ((com.ibm.rmi.corba.ORB) orb).getLargeDataBufferPool() : null;
        byte[] old = buf;
        BufferPool oldPool = pool;
        if (large != null && needed <= large.getBufferSize() && old.length < large.getBufferSize()) {
            pool = large;
            buf = large.getBuffer();
        } else {
            pool = null;
            buf = new byte[Math.max(needed, 2 * old.length)];
        }
        // Only the written bytes are copied, at the same positions, so chunkPos and offsets
        // recorded in caches stay valid.
        System.arraycopy(old, 0, buf, 0, index);
        // The old array goes back to the pool it came from, which drops it unless it is that
        // pool's size.
        if (oldPool != null) oldPool.returnBuffer(old);
    }

    private void openChunk() {
        // Room for up to 3 padding bytes plus the 4-byte length slot.
        if (index + 7 > buf.length) grow(4, 4);
        while ((index & 3) != 0) buf[index++] = 0;
        // The slot stays unwritten until endChunk fills in the chunk length.
        chunkPos = index;
        index += 4;
    }

    /** Closes the open value chunk, writing its length; an empty chunk is taken back. */
    public final void endChunk() {
        if (chunkPos >= 0) {
            // Bytes written since the slot; a slot at 16 with index 40 gives 20.
            int length = index - chunkPos - 4;
            // An empty chunk is dropped by rewinding over its slot, so no zero-length chunk is
            // emitted.
            if (length == 0) index = chunkPos;
            else putLong(chunkPos, length);
            chunkPos = -1;
        }
    }

    /**
     * Writes a 4-byte integer at pos without moving index or reserving space; callers must have
     * reserved it.
     */
    private void putLong(int pos, int value) {
        if (littleEndian) {
            buf[pos] = (byte) value;
            buf[pos + 1] = (byte) (value >>> 8);
            buf[pos + 2] = (byte) (value >>> 16);
            buf[pos + 3] = (byte) (value >>> 24);
        } else {
            buf[pos] = (byte) (value >>> 24);
            buf[pos + 1] = (byte) (value >>> 16);
            buf[pos + 2] = (byte) (value >>> 8);
            buf[pos + 3] = (byte) value;
        }
    }

    public void putEndian() {
        // One octet, 1 for little-endian and 0 for big-endian, the byte-order flag an
        // encapsulation begins with.
        write_boolean(littleEndian);
    }

    public byte[] toByteArray() {
        // A copy of exactly the written bytes; the buffer itself stays with the stream.
        byte[] bytes = new byte[index];
        System.arraycopy(buf, 0, bytes, 0, index);
        return bytes;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Only the written bytes are sent, not the unused tail of buf.
        out.write(buf, 0, index);
    }

    public void releaseBuffer() {
        // Only a pooled buffer is handed back; buf then becomes null, so the stream must not be
        // written or read afterwards. An owned buffer is kept.
        if (pool != null) {
            pool.returnBuffer(buf);
            pool = null;
            buf = null;
        }
    }

    public byte[] getBuffer() {
        // The live array, longer than the data; only its first index bytes are written, and grow
        // or releaseBuffer replace it.
        return buf;
    }

    public int get_offset() {
        // Position in the enclosing stream's terms, used for indirection offsets and cache
        // entries.
        return index + offset;
    }

    public InputStream create_input_stream() {
        // The input stream reads a copy of the bytes with the same byte order, GIOP version and
        // code sets, so later writes here don't reach it.
        CDRInputStream in = new CDRInputStream(orb, toByteArray(), index, littleEndian);
        in.setGIOPVersion(GIOPMajor, GIOPMinor);
        in.setCodeSets(tcsChar, tcsWChar);
        return in;
    }

    /** Starts an encapsulation whose offsets continue this stream's, for TypeCode indirections. */
    public CDROutputStream beginEncapsulation() {
        // Aligns this stream to where endEncapsulation's length will go, so that write_long adds
        // no padding and the encapsulation's first byte sits exactly 4 past get_offset(); nothing
        // else may be written here before endEncapsulation.
        alignAndReserve(4, 4);
        // An owned 256-byte buffer in the same byte order; it grows like any other.
        CDROutputStream enc = new CDROutputStream(orb, 256, littleEndian);
        enc.offset = get_offset() + 4;
        enc.GIOPMajor = GIOPMajor;
        enc.GIOPMinor = GIOPMinor;
        // Sharing the map lets TypeCodes inside the encapsulation indirect to ones written before
        // it, and the reverse.
        enc.typeCodePositions = typeCodePositions;
        enc.putEndian();
        return enc;
    }

    public void endEncapsulation(CDROutputStream enc) {
        // The byte count includes the encapsulation's leading endian octet.
        write_long(enc.index);
        write_octet_array(enc.buf, 0, enc.index);
    }

    /** Positions of the TypeCodes written in the current top-level TypeCode. */
    public Map getTypeCodePositions() {
        return typeCodePositions;
    }

    // ---- primitives

    public void write(int b) throws IOException {
        write_octet((byte) b);
    }

    public void write_octet(byte value) {
        alignAndReserve(1, 1);
        buf[index++] = value;
    }

    public void write_boolean(boolean value) {
        write_octet(value ? (byte) 1 : (byte) 0);
    }

    public ByteBuffer.Position write_boolean(boolean value, boolean getPosition) {
        alignAndReserve(1, 1);
        // The Position records the array and index of this octet so the overload below can patch
        // it later.
        ByteBuffer.Position position = getPosition ? new ByteBuffer.Position(buf, index) : null;
        buf[index++] = value ? (byte) 1 : (byte) 0;
        return position;
    }

    public void write_boolean(boolean value, ByteBuffer.Position position) {
        // Writes straight into the recorded array without reserving or moving index.
        position.buf[position.index] = value ? (byte) 1 : (byte) 0;
    }

    public void write_char(char value) {
        // Converted through the char code set; a char that encodes to zero or several octets can't
        // go in one octet.
        byte[] bytes = getCConverter().convertToByte(String.valueOf(value));
        if (bytes.length != 1) {
            throw new DATA_CONVERSION("char " + (int) value + " is not one octet in the char code set", 1229125048, CompletionStatus.COMPLETED_NO);
        }
        write_octet(bytes[0]);
    }

    public void write_wchar(char value) {
        // The converter decides the byte order; putChar writes the low byte first when swap is
        // true.
        boolean swap = getWConverter().needToSwap(littleEndian);
        // GIOP 1.0 and 1.1 write a 2-aligned 2-byte wchar; 1.2 writes an octet length of 2 and
        // then the two bytes unaligned.
        if (preGIOP12()) {
            alignAndReserve(2, 2);
        } else {
            write_octet((byte) 2);
            alignAndReserve(1, 2);
        }
        putChar(value, swap);
    }

    private void putChar(char value, boolean swap) {
        // swap true means low byte first: 0x1234 gives 34 12, otherwise 12 34.
        buf[index++] = (byte) (swap ? value : value >>> 8);
        buf[index++] = (byte) (swap ? value >>> 8 : value);
    }

    public void write_short(short value) {
        alignAndReserve(2, 2);
        // Reuses putChar, with littleEndian selecting low byte first.
        putChar((char) value, littleEndian);
    }

    public void write_ushort(short value) {
        write_short(value);
    }

    public void write_long(int value) {
        alignAndReserve(4, 4);
        putLong(index, value);
        index += 4;
    }

    public void write_ulong(int value) {
        write_long(value);
    }

    public void write_longlong(long value) {
        alignAndReserve(8, 8);
        // Splits into two 4-byte halves, high half first for big-endian and low half first for
        // little-endian, each written in the stream's order.
        putLong(index, (int) (littleEndian ? value : value >>> 32));
        putLong(index + 4, (int) (littleEndian ? value >>> 32 : value));
        index += 8;
    }

    public void write_ulonglong(long value) {
        write_longlong(value);
    }

    public void write_float(float value) {
        // Floats and doubles go as their IEEE 754 bit patterns.
        write_long(Float.floatToIntBits(value));
    }

    public void write_double(double value) {
        write_longlong(Double.doubleToLongBits(value));
    }

    public void write_boolean_array(boolean[] value, int offset, int length) {
        // Element by element, so each gets its own alignment and, for chars, its own conversion
        // check; a length of 0 writes nothing.
        for (int i = 0; i < length; i++) write_boolean(value[offset + i]);
    }

    public void write_char_array(char[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_char(value[offset + i]);
    }

    public void write_wchar_array(char[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_wchar(value[offset + i]);
    }

    public void write_octet_array(byte[] value, int offset, int length) {
        if (value == null) throw new BAD_PARAM("null octet array", 1229124113, CompletionStatus.COMPLETED_NO);
        while (length > 0) {
            // In a chunked value the whole rest of the array is reserved at once so no chunk
            // boundary falls inside it; otherwise one byte is reserved and the loop copies what
            // fits, so a 3000-byte array with 1000 bytes free goes as 1000 now and the rest after
            // grow.
            alignAndReserve(1, mustChunk ? length : 1); // no chunk ends inside the array
            // alignAndReserve leaves at least one free byte, so each pass makes progress.
            int count = Math.min(length, buf.length - index);
            System.arraycopy(value, offset, buf, index, count);
            index += count;
            offset += count;
            length -= count;
        }
    }

    public void write_short_array(short[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_short(value[offset + i]);
    }

    public void write_ushort_array(short[] value, int offset, int length) {
        write_short_array(value, offset, length);
    }

    public void write_long_array(int[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_long(value[offset + i]);
    }

    public void write_ulong_array(int[] value, int offset, int length) {
        write_long_array(value, offset, length);
    }

    public void write_longlong_array(long[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_longlong(value[offset + i]);
    }

    public void write_ulonglong_array(long[] value, int offset, int length) {
        write_longlong_array(value, offset, length);
    }

    public void write_float_array(float[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_float(value[offset + i]);
    }

    public void write_double_array(double[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_double(value[offset + i]);
    }

    public void write_any_array(Any[] value, int offset, int length) {
        for (int i = 0; i < length; i++) write_any(value[offset + i]);
    }

    // ---- strings in the negotiated code sets

    private TcsToCharConverter getCConverter() {
        if (cConverter == null) {
            int codeSet = tcsChar;
            // -1 takes the code set from the connection, or ISO 8859-1 without one; 0 also means
            // ISO 8859-1.
            if (codeSet == -1) {
                Connection conn = getConnection();
                codeSet = conn != null ? conn.getCharCodeSet() : CodeSetMapping.ISO_8859_1;
            }
            cConverter = TcsToCharConverter.getConverter(codeSet == 0 ? CodeSetMapping.ISO_8859_1 : codeSet);
            // Char data needs a byte-oriented code set.
            if (!cConverter.isByteOriented()) {
                throw new INTERNAL("non-byte-oriented char code set " + codeSet + " specified", 1229125043, CompletionStatus.COMPLETED_NO);
            }
        }
        return cConverter;
    }

    private TcsToCharConverter getWConverter() {
        if (wConverter == null) {
            int codeSet = tcsWChar;
            // -1 takes the code set from the connection, or UCS-2 without one.
            if (codeSet == -1) {
                Connection conn = getConnection();
                codeSet = conn != null ? conn.getWCharCodeSet() : CodeSetMapping.UCS2;
            }
            // 0 falls back first to the ORB's wchar default, then to UCS-2 when
            // PartnerVersionUtil.noWCharCodeset holds for the partner; if still 0 the write fails
            // with BAD_PARAM.
            if (codeSet == 0 && orb instanceof com.ibm.rmi.corba.ORB) codeSet = ((com.ibm.rmi.corba.ORB) orb).getWCharDefault();
            if (codeSet == 0 && PartnerVersionUtil.noWCharCodeset(getPartnerMajor(), getPartnerMinor())) codeSet = CodeSetMapping.UCS2;
            if (codeSet == 0) {
                throw new BAD_PARAM("wchar transmission code not set in service context - Tcs wchar", 1330446359, CompletionStatus.COMPLETED_NO);
            }
            wConverter = TcsToCharConverter.getConverter(codeSet);
            // Wchar data needs a code set that isn't byte-oriented.
            if (wConverter.isByteOriented()) {
                throw new INTERNAL("byte-oriented wchar code set " + codeSet + " specified", 1229125045, CompletionStatus.COMPLETED_NO);
            }
        }
        return wConverter;
    }

    public void write_string(String value) {
        if (value == null) throw new BAD_PARAM("null string", 1229124114, CompletionStatus.COMPLETED_NO);
        writeStringBytes(getCConverter().convertToByte(value));
    }

    private void writeStringBytes(byte[] bytes) {
        // The length counts the terminating zero: 3 converted bytes give length 4, the bytes, then
        // 0.
        write_long(bytes.length + 1);
        write_octet_array(bytes, 0, bytes.length);
        write_octet((byte) 0);
    }

    public void write_wstring(String value) {
        if (value == null) throw new BAD_PARAM("null wstring", 1229124115, CompletionStatus.COMPLETED_NO);
        boolean swap = getWConverter().needToSwap(littleEndian);
        int length = value.length();
        // GIOP 1.2 sends the byte count with no terminator, 1.0 and 1.1 the character count plus a
        // terminating zero wchar: "hi" gives 4 in 1.2 and 3 before it.
        write_long(preGIOP12() ? length + 1 : 2 * length);
        for (int i = 0; i < length; i++) {
            // While chunking, all remaining characters are reserved at once so the string isn't
            // split across chunks.
            alignAndReserve(2, mustChunk ? 2 * (length - i) : 2);
            putChar(value.charAt(i), swap);
        }
        // Terminating zero wchar for GIOP 1.0 and 1.1 only.
        if (preGIOP12()) write_short((short) 0);
    }

    // ---- objects, TypeCodes, anys

    public void write_Object(org.omg.CORBA.Object value) {
        if (value == null) {
            // A null reference is written as the IOR constant NULL.
            com.ibm.rmi.IOR.NULL.write(this);
            return;
        }
        // Objects that aren't ObjectImpl have no delegate to marshal from and are refused with
        // MARSHAL.
        if (!(value instanceof ObjectImpl)) {
            throw new MARSHAL("cannot marshal a local object", 1229125803, CompletionStatus.COMPLETED_NO);
        }
        org.omg.CORBA.portable.Delegate delegate;
        try {
            delegate = ((ObjectImpl) value)._get_delegate();
        } catch (BAD_OPERATION e) {
            orb.connect(value);
            delegate = ((ObjectImpl) value)._get_delegate();
        }
        // A callback reference gets an IOR built from this connection's local host, port and key;
        // with no connection the ORB's server host, port 0 and a null key are used.
        if (delegate instanceof com.ibm.CORBA.iiop.ClientDelegate && ((com.ibm.CORBA.iiop.ClientDelegate) delegate).isClientCallback()) {
            // a headless reference names the local end of the connection it goes over
            Connection c = getConnection();
            ((com.ibm.CORBA.iiop.ClientDelegate) delegate).getCallbackIOR(c == null ? ((com.ibm.rmi.corba.ORB) orb).getORBServerHost() : c.localHost(),
                c == null ? 0 : c.localPort(), c == null ? null : c.getConnectionKey()).write(this);
            return;
        }
        ((ClientSubcontract) delegate).marshal().write(this);
    }

    public void write_TypeCode(TypeCode value) {
        // Only the outermost call creates the position map; nested TypeCode writes and
        // encapsulations reuse it, and finally clears it so the next top-level TypeCode starts
        // with no positions, even after an exception.
        boolean top = typeCodePositions == null;
        if (top) typeCodePositions = new IdentityHashMap();
        try {
            TypeCodeImpl.write(value, this);
        } finally {
            if (top) typeCodePositions = null;
        }
    }

    public void write_any(Any value) {
        if (value == null) throw new BAD_PARAM("null any", 1229124116, CompletionStatus.COMPLETED_NO);
        // TypeCode first, so a reader knows how to read the value that follows.
        write_TypeCode(value.type());
        value.write_value(this);
    }

    public void write_fixed(BigDecimal value) {
        // Digits 0 sets no minimum, and the value's own scale keeps all its fraction digits.
        write_fixed(value, (short) 0, (short) value.scale());
    }

    /** Packed decimal of at least digits digits (an odd count), then the sign half-octet. */
    public void write_fixed(BigDecimal value, short digits, short scale) {
        // Extra fraction digits are cut off toward zero, not rounded: 1.239 at scale 2 becomes
        // 1.23.
        BigDecimal v = value.setScale(scale, RoundingMode.DOWN);
        StringBuilder s = new StringBuilder(v.unscaledValue().abs().toString());
        while (s.length() < digits || s.length() % 2 == 0) s.insert(0, '0');
        s.append(v.signum() < 0 ? 'D' : 'C');
        // Each pair of characters is read as a hex octet: 12.3 at scale 1 is unscaled 123, giving
        // 123C and octets 0x12 and 0x3C; -12.3 ends in 0x3D instead.
        for (int i = 0; i < s.length(); i += 2) write_octet((byte) Integer.parseInt(s.substring(i, i + 2), 16));
    }

    public void write_Principal(Principal value) {
        byte[] name = value.name();
        // Length-prefixed octet sequence of the principal's name.
        write_long(name.length);
        write_octet_array(name, 0, name.length);
    }

    public void write_Abstract(Object value) {
        write_abstract_interface(value);
    }

    public void write_Value(Serializable value) {
        write_value(value);
    }

    public String[] _truncatable_ids() {
        return new String[] { "IDL:omg.org/CORBA/DataOutputStream:1.0" };
    }

    // ---- values

    public Object getCurrentObject() {
        return currentObject;
    }

    public boolean getPrevMustChunk() {
        return prevMustChunk;
    }

    private boolean useOldNestingDepths() {
        // For partners where this holds, endFlag also moves for unchunked values, so nesting depth
        // counts every value.
        return PartnerVersionUtil.useOldNestingDepths(getPartnerMajor(), getPartnerMinor());
    }

    public void writeIndirection(int position) {
        // -1 is the indirection marker; the long that follows is the target offset minus that
        // long's own offset, so target 8 seen from offset 40 gives -32.
        write_long(-1);
        // Any chunk is opened and padding done before get_offset is read, so the offset names the
        // exact place write_long then uses.
        alignAndReserve(4, 4);
        write_long(position - get_offset());
    }

    private void writeCachedString(String value, boolean repId) {
        CacheTable cache = repId ? repIdCache : codebaseCache;
        int position = cache == null ? -1 : cache.getVal(value);
        // A string already written becomes an indirection to its first copy.
        if (position != -1) {
            writeIndirection(position);
            return;
        }
        if (cache == null) {
            cache = new CacheTable(false);
            if (repId) repIdCache = cache;
            else codebaseCache = cache;
        }
        // Aligning first makes the recorded offset that of the string's length long, where a later
        // indirection must point.
        alignAndReserve(4, 4);
        cache.put(value, get_offset());
        // Repository ids always go as ISO 8859-1, codebases in the negotiated char code set.
        writeStringBytes((repId ? TcsToCharConverter.getConverter(CodeSetMapping.ISO_8859_1) : getCConverter()).convertToByte(value));
    }

    /**
     * Writes null, an indirection, or a value header; writes an IDL value whole, and for any
     * other value returns PENDING_WRITE with getCurrentObject() to be written field by field.
     */
    public Object fast_write_value(Serializable value) {
        return writeValue(value, null);
    }

    private Object writeValue(Serializable value, BoxedValueHelper helper) {
        if (value == null) {
            // A long 0 is the null value tag.
            write_long(0);
            return null;
        }
        // A value written before in this stream becomes an indirection to its header.
        int position = valueCache == null ? -1 : valueCache.getVal(value);
        if (position != -1) {
            writeIndirection(position);
            return null;
        }
        Serializable written = value;
        ValueHandlerImpl handler = null;
        // With no helper, values that are not IDL entities, strings or classes are RMI values and
        // go through the value handler.
        boolean rmi = helper == null && !(value instanceof IDLEntity) && !(value instanceof String) && !(value instanceof Class);
        if (rmi) {
            handler = ValueHandlerPool.getValueHandler();
            try {
                // writeReplace may substitute another object; the handler goes back to its pool
                // even if this throws.
                written = handler.writeReplace(value);
            } finally {
                ValueHandlerPool.returnValueHandler(handler);
            }
            // If a replacement was written before, indirect to it; an unchanged value was already
            // looked up above.
            position = written == value || valueCache == null ? -1 : valueCache.getVal(written);
            if (position != -1) {
                writeIndirection(position);
                return null;
            }
        }
        Class type = written.getClass();
        // A value nested inside a chunked value is itself chunked.
        boolean chunk = mustChunk;
        String[] ids = null;
        String repId;
        String codebase = null;
        if (helper != null) {
            repId = helper.get_id();
        } else if (written instanceof String) {
            repId = RepositoryId.kWStringValueRepID;
        } else if (written instanceof Class) {
            repId = RepositoryId.kClassDescValueRepID;
        } else if (written instanceof ValueBase) {
            // The first truncatable id is the value's own; more than one means the list is sent
            // and the value chunked, as is any custom value.
            ids = ((ValueBase) written)._truncatable_ids();
            repId = ids[0];
            chunk |= written instanceof CustomValue || ids.length > 1;
            if (ids.length == 1) ids = null;
        } else if (written instanceof IDLEntity) {
            repId = RepositoryId.createForAnyType(type);
        } else {
            repId = RepositoryId.createForAnyType(type);
            // RMI values with custom marshaling are chunked, and every RMI value carries its
            // class's codebase.
            chunk |= handler.isCustomMarshaled(type);
            codebase = javax.rmi.CORBA.Util.getCodebase(type);
        }
        // Saved in the field for callers of fast_write_value and in prev for this call, since
        // nested value writes overwrite the field.
        prevMustChunk = mustChunk;
        boolean prev = mustChunk;
        // The header goes between chunks: the outer chunk is closed and chunking stays off until
        // the header is done.
        endChunk();
        mustChunk = false;
        alignAndReserve(4, 4);
        if (valueCache == null) valueCache = new CacheTable(true);
        // Both the original and any replacement map to this header's offset, so either can be
        // indirected to later.
        valueCache.put(value, get_offset());
        if (written != value) valueCache.put(written, get_offset());
        // A codebase, a single id and chunking give 0x7fffff00|1|2|8 = 0x7fffff0b.
        int tag = VALUE_TAG | (codebase != null ? 1 : 0) | (ids != null ? 6 : 2) | (chunk ? 8 : 0);
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "writeValue:520", "write value tag " + Integer.toHexString(tag) + " index_hex " + Integer.toHexString(get_offset()) + " " + repId);
        write_long(tag);
        if (codebase != null) writeCachedString(codebase, false);
        if (ids != null) {
            write_long(ids.length);
            for (int i = 0; i < ids.length; i++) writeCachedString(ids[i], true);
        } else {
            writeCachedString(repId, true);
        }
        // The body uses this value's own chunking; its first write opens a chunk when chunked.
        mustChunk = chunk;
        // Entering a chunked value deepens the end-tag nesting; for old-style partners unchunked
        // values do too.
        if (chunk || useOldNestingDepths()) endFlag--;
        if (helper != null) helper.write_value(this, written);
        else if (written instanceof String) write_wstring((String) written);
        else if (written instanceof Class) Utility.writeClassValue(this, (Class) written);
        else if (written instanceof StreamableValue) ((StreamableValue) written)._write(this);
        else if (written instanceof CustomValue) ((CustomValue) written).marshal(this);
        else if (written instanceof ValueBase) Utility.getHelper(type, codebase, repId).write_value(this, written);
        else if (written instanceof IDLEntity) writeBoxedIDLEntity(written, type);
        else {
            // RMI values stop here: the caller writes the fields of getCurrentObject() and then
            // calls post_fast_write_value with getPrevMustChunk().
            currentObject = written;
            return PENDING_WRITE;
        }
        // Every other kind is finished here with the saved outer chunking.
        post_fast_write_value(prev);
        return null;
    }

    private void writeBoxedIDLEntity(Serializable value, Class type) {
        try {
            // Loads the class named after the type plus Helper through the type's loader and calls
            // its static write(OutputStream, type).
            Class helperClass = Class.forName(type.getName() + "Helper", true, type.getClassLoader());
            helperClass.getMethod("write", new Class[] { org.omg.CORBA.portable.OutputStream.class, type }).invoke(null, new Object[] { this, value });
        } catch (Exception e) {
            // Any failure, including one thrown by the helper, is logged and turned into MARSHAL.
            ORBRas.orbTrcLogger.exception(4104L, this, "writeBoxedIDLEntity:560", e);
            throw new MARSHAL("cannot write boxed IDL entity " + type.getName() + ": " + e, 1229125790, CompletionStatus.COMPLETED_NO);
        }
    }

    /** Ends the value begun by fast_write_value: closes its chunk, writes its end tag, restores the outer chunking. */
    public void post_fast_write_value(boolean prevMustChunk) {
        if (mustChunk) {
            endChunk();
            // Chunking is turned off so the end tag isn't put inside a new chunk.
            mustChunk = false;
            // Writes the negative end tag for this depth, then steps back out one level.
            write_long(endFlag);
            endFlag++;
        } else if (useOldNestingDepths()) {
            // Unchunked values still leave a level for old-style partners, matching the decrement
            // in writeValue.
            endFlag++;
        }
        // Restores the enclosing value's chunking; its next write opens a fresh chunk.
        mustChunk = prevMustChunk;
    }

    private void finishPendingWrite(Object result) {
        // Only RMI values need finishing; every other result is null and already complete.
        if (result != PENDING_WRITE) return;
        // Read before the fields are written, since nested values written through the handler
        // overwrite prevMustChunk.
        boolean prev = prevMustChunk;
        ValueHandlerImpl handler = ValueHandlerPool.getValueHandler();
        try {
            // The value handler writes the fields of the object writeValue left in currentObject.
            handler.writeValue(this, (Serializable) currentObject);
        } finally {
            ValueHandlerPool.returnValueHandler(handler);
        }
        post_fast_write_value(prev);
    }

    public void write_value(Serializable value) {
        finishPendingWrite(fast_write_value(value));
    }

    public void write_value(Serializable value, Class clz) {
        // The class argument is not used; the value's own class decides the encoding.
        write_value(value);
    }

    public void write_value(Serializable value, String repositoryId) {
        // The repository id argument is not used; writeValue derives the id from the value.
        write_value(value);
    }

    public void write_value(Serializable value, BoxedValueHelper helper) {
        // A helper makes writeValue finish the value itself, so nothing is left pending.
        writeValue(value, helper);
    }

    public Object fast_write_abstract_interface(Object obj) {
        boolean isObject = obj instanceof org.omg.CORBA.Object;
        // Discriminator: true for an object reference, false for a value, including null, which
        // then gets the null value tag.
        write_boolean(isObject);
        if (isObject) {
            write_Object((org.omg.CORBA.Object) obj);
            return null;
        }
        if (obj != null && !(obj instanceof Serializable)) Utility.throwNotSerializableForCorba(obj.getClass().getName());
        return fast_write_value((Serializable) obj);
    }

    public void write_abstract_interface(Object obj) {
        finishPendingWrite(fast_write_abstract_interface(obj));
    }

    /** Writes a java.lang.Object as an any: a value, a value box for String, an object reference, or a null abstract interface. */
    public Object fast_writeAnyOpt(Object obj) {
        // A Remote that isn't a CORBA object is replaced by the result of Utility.autoConnect,
        // which is written as a reference if it is a CORBA object.
        if (obj instanceof java.rmi.Remote && !(obj instanceof org.omg.CORBA.Object)) obj = Utility.autoConnect(obj, orb, true);
        // The TypeCode is derived from the object itself.
        write_TypeCode(AnyImpl.typeCodeOf(orb, obj));
        if (obj instanceof org.omg.CORBA.Object) {
            write_Object((org.omg.CORBA.Object) obj);
            return null;
        }
        // Null gets a false discriminator and then, through fast_write_value, the null value tag.
        if (obj == null) write_boolean(false);
        else if (!(obj instanceof Serializable)) Utility.throwNotSerializableForCorba(obj.getClass().getName());
        return fast_write_value((Serializable) obj);
    }

    public void start_value(String repId) {
        endChunk();
        mustChunk = false;
        // Closes any open chunk and writes tag 0x7fffff0a, chunked with one repository id, outside
        // any chunk.
        write_long(VALUE_TAG | 2 | 8);
        writeCachedString(repId, true);
        // Deepens the nesting and turns chunking on, so the first body write opens a chunk.
        endFlag--;
        mustChunk = true;
    }

    public void end_value() {
        endChunk();
        mustChunk = false;
        // Closes the body's chunk and writes this level's end tag outside any chunk, then steps
        // out one level.
        write_long(endFlag);
        endFlag++;
        // Chunking is left on for the writes that follow.
        mustChunk = true;
    }
}

/*
 * Implements a CORBA Any. A value of a boxed kind (primitives, strings, object references, values
 * and enums) is kept as a Java object, while a struct, union, exception, sequence or array is kept
 * as its CDR encoding in a private output stream. The two forms are kept apart by BOXED, a bit
 * mask indexed by TCKind value. readBoxed and writeBoxed move one boxed value through a stream,
 * and copy walks a constructed TypeCode recursively, reading from one stream and writing to
 * another. read_value, write_value and create_input_stream choose between the two forms. The
 * insert and extract methods go through set and get, and get checks the unaliased kind before it
 * returns the stored object. equal compares two anys by encoding both values the same way and
 * comparing the bytes.
 */
package com.ibm.rmi.corba;

import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.iiop.CodeSetMapping;
import com.ibm.rmi.util.RepositoryId;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * An Any keeps a value of a simple kind (and objects, values, enums) as a Java object, and a
 * constructed value (struct, union, exception, sequence, array) as its CDR encoding.
 */
public class AnyImpl extends Any
{
    /**
     * Bit k set means a value of TCKind k is read and written through readBoxed/writeBoxed and
     * stored as a Java object; a clear bit sends it through copy and stores its encoding.
     */
    private static final long BOXED = 0x17D867FFFL;
    private final org.omg.CORBA.ORB orb;
    /**
     * A new any holds tk_null with a null value; writeBoxed writes nothing for that kind.
     */
    private TypeCode type = TypeCodeImpl.get_primitive_tc(TCKind.tk_null);
    private Object value;

    public AnyImpl(org.omg.CORBA.ORB orb) {
        this.orb = orb;
    }

    /** The TypeCode an any gets for a java.lang.Object: object reference, WStringValue box, value, or null abstract interface. */
    public static TypeCode typeCodeOf(org.omg.CORBA.ORB orb, Object obj) {
        if (obj instanceof org.omg.CORBA.Object) return new TypeCodeImpl(orb, TCKind._tk_objref, "IDL:omg.org/CORBA/Object:1.0", "Object");
        if (obj instanceof String) return new TypeCodeImpl(orb, TCKind._tk_value_box, RepositoryId.kWStringValueRepID, "WStringValue", TypeCodeImpl.get_primitive_tc(TCKind.tk_wstring));
        if (obj == null) return new TypeCodeImpl(orb, TCKind._tk_abstract_interface, "IDL:omg.org/CORBA/AbstractBase:1.0", "AbstractBase");
        return new TypeCodeImpl(orb, TCKind._tk_value, RepositoryId.createForAnyType(obj.getClass()), "", (short) 0, TypeCodeImpl.get_primitive_tc(TCKind.tk_null), new ValueMember[0]);
    }

    private static TypeCode unalias(TypeCode tc) {
        try {
            while (tc.kind().value() == TCKind._tk_alias) tc = tc.content_type();
            return tc;
        } catch (BadKind e) {
            throw new BAD_TYPECODE(e.toString(), 1229125122, CompletionStatus.COMPLETED_NO);
        }
    }

    private CDROutputStream newStream() {
        CDROutputStream out = new CDROutputStream(orb);
        // Fixed UTF-8 and UTF-16 sets make the stored bytes independent of any negotiated
        // connection, so equal can compare encodings byte for byte.
        out.setCodeSets(CodeSetMapping.UTF8, CodeSetMapping.UTF16);
        return out;
    }

    private static short fixed(TypeCode t, boolean digits) {
        try {
            return digits ? t.fixed_digits() : t.fixed_scale();
        } catch (BadKind e) {
            throw new BAD_TYPECODE(e.toString(), 1229125122, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Reads one value of the given unaliased kind; unsigned kinds share the signed Java boxes, so
     * a ulong comes back as an Integer, and an enum comes back as its ordinal read as a long.
     */
    private static Object readBoxed(TypeCode t, InputStream in) {
        switch (t.kind().value()) {
        case TCKind._tk_null: case TCKind._tk_void: return null;
        case TCKind._tk_short: case TCKind._tk_ushort: return Short.valueOf(in.read_short());
        case TCKind._tk_long: case TCKind._tk_ulong: case TCKind._tk_enum: return Integer.valueOf(in.read_long());
        case TCKind._tk_longlong: case TCKind._tk_ulonglong: return Long.valueOf(in.read_longlong());
        case TCKind._tk_float: return Float.valueOf(in.read_float());
        case TCKind._tk_double: return Double.valueOf(in.read_double());
        case TCKind._tk_boolean: return Boolean.valueOf(in.read_boolean());
        case TCKind._tk_char: return Character.valueOf(in.read_char());
        case TCKind._tk_wchar: return Character.valueOf(in.read_wchar());
        case TCKind._tk_octet: return Byte.valueOf(in.read_octet());
        case TCKind._tk_any: return in.read_any();
        case TCKind._tk_TypeCode: return in.read_TypeCode();
        case TCKind._tk_Principal: return in.read_Principal();
        case TCKind._tk_objref: return in.read_Object();
        case TCKind._tk_string: return in.read_string();
        case TCKind._tk_wstring: return in.read_wstring();
        // The stream yields the digits without a scale; with scale 2, a read of 12345 becomes
        // 123.45.
        case TCKind._tk_fixed: return in.read_fixed().movePointLeft(fixed(t, false));
        case TCKind._tk_value: case TCKind._tk_value_box: return ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
        // Every kind not listed above is read as an abstract interface.
        default: return ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface();
        }
    }

    /**
     * v must be the box type readBoxed returns for the kind; a Long passed for tk_long fails the
     * cast.
     */
    private static void writeBoxed(TypeCode t, Object v, OutputStream out) {
        switch (t.kind().value()) {
        case TCKind._tk_null: case TCKind._tk_void: return;
        case TCKind._tk_short: case TCKind._tk_ushort: out.write_short(((Short) v).shortValue()); return;
        case TCKind._tk_long: case TCKind._tk_ulong: case TCKind._tk_enum: out.write_long(((Integer) v).intValue()); return;
        case TCKind._tk_longlong: case TCKind._tk_ulonglong: out.write_longlong(((Long) v).longValue()); return;
        case TCKind._tk_float: out.write_float(((Float) v).floatValue()); return;
        case TCKind._tk_double: out.write_double(((Double) v).doubleValue()); return;
        case TCKind._tk_boolean: out.write_boolean(((Boolean) v).booleanValue()); return;
        case TCKind._tk_char: out.write_char(((Character) v).charValue()); return;
        case TCKind._tk_wchar: out.write_wchar(((Character) v).charValue()); return;
        case TCKind._tk_octet: out.write_octet(((Byte) v).byteValue()); return;
        case TCKind._tk_any: out.write_any((Any) v); return;
        case TCKind._tk_TypeCode: out.write_TypeCode((TypeCode) v); return;
        case TCKind._tk_Principal: out.write_Principal((Principal) v); return;
        case TCKind._tk_objref: out.write_Object((org.omg.CORBA.Object) v); return;
        case TCKind._tk_string: out.write_string((String) v); return;
        case TCKind._tk_wstring: out.write_wstring((String) v); return;
        case TCKind._tk_fixed:
            // Only this package's CDR stream takes the TypeCode's digits and scale; other streams
            // get the plain write_fixed call.
            if (out instanceof CDROutputStream) ((CDROutputStream) out).write_fixed((BigDecimal) v, fixed(t, true), fixed(t, false));
            else out.write_fixed((BigDecimal) v);
            return;
        case TCKind._tk_value: case TCKind._tk_value_box: ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value((Serializable) v); return;
        default: ((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(v);
        }
    }

    /** Reads a value of type tc from in and writes it to out. */
    private static void copy(TypeCode tc, InputStream in, OutputStream out) {
        try {
            TypeCode t = unalias(tc);
            int k = t.kind().value();
            // A boxed kind is copied by decoding it and encoding it again.
            if ((BOXED & (1L << k)) != 0) {
                writeBoxed(t, readBoxed(t, in), out);
                return;
            }
            switch (k) {
            case TCKind._tk_except:
                // An exception starts with its repository id string; with no break, control falls
                // into the struct case to copy the members.
                out.write_string(in.read_string());
            case TCKind._tk_struct:
                for (int i = 0; i < t.member_count(); i++) copy(t.member_type(i), in, out);
                return;
            case TCKind._tk_union:
                TypeCode d = unalias(t.discriminator_type());
                Object discriminator = readBoxed(d, in);
                writeBoxed(d, discriminator, out);
                // The default member is used when no label matches; default_index is -1 when the
                // union has no default, and then only the discriminator is copied.
                int member = t.default_index();
                for (int i = 0; i < t.member_count(); i++) {
                    // Each label is decoded from its own any's stream and compared with equals:
                    // with discriminator 2 and labels 1 and 2 at indexes 0 and 1, member 1 is
                    // chosen.
                    if (i != t.default_index() && discriminator.equals(readBoxed(d, t.member_label(i).create_input_stream()))) {
                        member = i;
                        break;
                    }
                }
                if (member >= 0) copy(t.member_type(member), in, out);
                return;
            case TCKind._tk_sequence:
            case TCKind._tk_array:
                // An array's length comes from its TypeCode and is not on the wire, while a
                // sequence carries its length, so only the sequence length is written back.
                int n = k == TCKind._tk_array ? t.length() : in.read_ulong();
                if (k == TCKind._tk_sequence) out.write_ulong(n);
                TypeCode element = t.content_type();
                // Octet elements are copied as one block; the element kind is not unaliased, so an
                // aliased octet is copied one element at a time through copy.
                if (element.kind().value() == TCKind._tk_octet) {
                    byte[] bytes = new byte[n];
                    in.read_octet_array(bytes, 0, n);
                    out.write_octet_array(bytes, 0, n);
                } else {
                    for (int i = 0; i < n; i++) copy(element, in, out);
                }
                return;
            default:
                // Any other kind, such as a bare tk_alias nested in an unexpected place, cannot be
                // walked here.
                throw new MARSHAL("cannot marshal TypeCode kind " + k, 1229125126, CompletionStatus.COMPLETED_NO);
            }
        } catch (BadKind | Bounds e) {
            throw new BAD_TYPECODE(e.toString(), 1229125122, CompletionStatus.COMPLETED_NO);
        }
    }

    public boolean equal(Any a) {
        if (a == this) return true;
        // Equal TypeCodes are checked first; the values are then compared by encoding both into
        // fresh streams with the same code sets.
        if (!type.equal(a.type())) return false;
        CDROutputStream mine = newStream();
        CDROutputStream other = newStream();
        write_value(mine);
        a.write_value(other);
        return Arrays.equals(mine.toByteArray(), other.toByteArray());
    }

    public TypeCode type() {
        return type;
    }

    public void type(TypeCode t) {
        type = t;
        // Changing the type drops the old value, since it no longer matches.
        value = null;
    }

    public void read_value(InputStream is, TypeCode t) throws MARSHAL {
        int k = unalias(t).kind().value();
        if ((BOXED & (1L << k)) != 0) {
            // Boxed kinds are decoded with the unaliased TypeCode, but the alias t itself is what
            // gets stored as the type.
            value = readBoxed(unalias(t), is);
        } else {
            CDROutputStream out = newStream();
            copy(t, is, out);
            // Constructed kinds are re-encoded into a private stream, which create_input_stream
            // and write_value later read back.
            value = out;
        }
        // The type is set last, so a read that throws leaves both the type and the value
        // unchanged.
        type = t;
    }

    public void write_value(OutputStream os) {
        // A Streamable writes itself; a stored encoding is re-walked with copy against the type;
        // anything else is written as a box.
        if (value instanceof Streamable) ((Streamable) value)._write(os);
        else if (value instanceof CDROutputStream) copy(type, ((CDROutputStream) value).create_input_stream(), os);
        else writeBoxed(unalias(type), value, os);
    }

    public OutputStream create_output_stream() {
        return newStream();
    }

    public InputStream create_input_stream() {
        // A stored encoding is read directly; a boxed or Streamable value is first encoded into a
        // fresh stream.
        if (value instanceof CDROutputStream) return ((CDROutputStream) value).create_input_stream();
        CDROutputStream out = newStream();
        write_value(out);
        return out.create_input_stream();
    }

    private Object get(int kind) {
        int k = unalias(type).kind().value();
        // extract_Value also accepts value boxes and abstract interfaces; any other mismatch, such
        // as calling extract_long on a ulong, throws BAD_OPERATION.
        if (k != kind && !(kind == TCKind._tk_value && (k == TCKind._tk_value_box || k == TCKind._tk_abstract_interface))) {
            throw new BAD_OPERATION("the any holds TypeCode kind " + k + ", not " + kind, 1229124352, CompletionStatus.COMPLETED_NO);
        }
        // A Streamable is decoded into a box on first extraction and that box replaces it, so a
        // later extract_Streamable fails.
        if (value instanceof Streamable) value = readBoxed(unalias(type), create_input_stream());
        return value;
    }

    private void set(int kind, Object v) {
        // The primitive TypeCode replaces any alias the any held before.
        type = TypeCodeImpl.get_primitive_tc(TCKind.from_int(kind));
        value = v;
    }

    public short extract_short() throws BAD_OPERATION {
        return ((Short) get(TCKind._tk_short)).shortValue();
    }

    public void insert_short(short s) {
        set(TCKind._tk_short, Short.valueOf(s));
    }

    public int extract_long() throws BAD_OPERATION {
        return ((Integer) get(TCKind._tk_long)).intValue();
    }

    public void insert_long(int l) {
        set(TCKind._tk_long, Integer.valueOf(l));
    }

    public long extract_longlong() throws BAD_OPERATION {
        return ((Long) get(TCKind._tk_longlong)).longValue();
    }

    public void insert_longlong(long l) {
        set(TCKind._tk_longlong, Long.valueOf(l));
    }

    public short extract_ushort() throws BAD_OPERATION {
        return ((Short) get(TCKind._tk_ushort)).shortValue();
    }

    public void insert_ushort(short s) {
        set(TCKind._tk_ushort, Short.valueOf(s));
    }

    public int extract_ulong() throws BAD_OPERATION {
        return ((Integer) get(TCKind._tk_ulong)).intValue();
    }

    public void insert_ulong(int l) {
        set(TCKind._tk_ulong, Integer.valueOf(l));
    }

    public long extract_ulonglong() throws BAD_OPERATION {
        return ((Long) get(TCKind._tk_ulonglong)).longValue();
    }

    public void insert_ulonglong(long l) {
        set(TCKind._tk_ulonglong, Long.valueOf(l));
    }

    public float extract_float() throws BAD_OPERATION {
        return ((Float) get(TCKind._tk_float)).floatValue();
    }

    public void insert_float(float f) {
        set(TCKind._tk_float, Float.valueOf(f));
    }

    public double extract_double() throws BAD_OPERATION {
        return ((Double) get(TCKind._tk_double)).doubleValue();
    }

    public void insert_double(double d) {
        set(TCKind._tk_double, Double.valueOf(d));
    }

    public boolean extract_boolean() throws BAD_OPERATION {
        return ((Boolean) get(TCKind._tk_boolean)).booleanValue();
    }

    public void insert_boolean(boolean b) {
        set(TCKind._tk_boolean, Boolean.valueOf(b));
    }

    public char extract_char() throws BAD_OPERATION {
        return ((Character) get(TCKind._tk_char)).charValue();
    }

    public void insert_char(char c) throws DATA_CONVERSION {
        if (c > 0xFF) throw new DATA_CONVERSION("char " + (int) c + " is not ISO 8859-1", 1229125048, CompletionStatus.COMPLETED_NO);
        set(TCKind._tk_char, Character.valueOf(c));
    }

    public char extract_wchar() throws BAD_OPERATION {
        return ((Character) get(TCKind._tk_wchar)).charValue();
    }

    public void insert_wchar(char c) {
        set(TCKind._tk_wchar, Character.valueOf(c));
    }

    public byte extract_octet() throws BAD_OPERATION {
        return ((Byte) get(TCKind._tk_octet)).byteValue();
    }

    public void insert_octet(byte b) {
        set(TCKind._tk_octet, Byte.valueOf(b));
    }

    public Any extract_any() throws BAD_OPERATION {
        return (Any) get(TCKind._tk_any);
    }

    public void insert_any(Any a) {
        set(TCKind._tk_any, a);
    }

    public org.omg.CORBA.Object extract_Object() throws BAD_OPERATION {
        return (org.omg.CORBA.Object) get(TCKind._tk_objref);
    }

    public void insert_Object(org.omg.CORBA.Object o) {
        // Always the generic CORBA Object TypeCode, not the reference's own interface.
        type = new TypeCodeImpl(orb, TCKind._tk_objref, "IDL:omg.org/CORBA/Object:1.0", "Object");
        value = o;
    }

    public void insert_Object(org.omg.CORBA.Object o, TypeCode t) throws BAD_OPERATION {
        // The kind is checked after unaliasing, so an alias of an object reference TypeCode is
        // accepted and stored as given.
        if (unalias(t).kind().value() != TCKind._tk_objref) throw new BAD_OPERATION("not an object reference TypeCode", 1229124353, CompletionStatus.COMPLETED_NO);
        type = t;
        value = o;
    }

    public Serializable extract_Value() throws BAD_OPERATION {
        return (Serializable) get(TCKind._tk_value);
    }

    public void insert_Value(Serializable v) {
        // The TypeCode follows typeCodeOf, so a String is stored as a WStringValue box and null as
        // an abstract interface.
        type = typeCodeOf(orb, v);
        value = v;
    }

    public void insert_Value(Serializable v, TypeCode t) throws MARSHAL {
        // The TypeCode is stored as given, with no check that it matches v.
        type = t;
        value = v;
    }

    public String extract_string() throws BAD_OPERATION {
        return (String) get(TCKind._tk_string);
    }

    public void insert_string(String s) throws DATA_CONVERSION, MARSHAL {
        // Null is rejected, but the characters are not range-checked here, unlike insert_char.
        if (s == null) throw new MARSHAL("null string", 1229124114, CompletionStatus.COMPLETED_NO);
        set(TCKind._tk_string, s);
    }

    public String extract_wstring() throws BAD_OPERATION {
        return (String) get(TCKind._tk_wstring);
    }

    public void insert_wstring(String s) throws MARSHAL {
        if (s == null) throw new MARSHAL("null wstring", 1229124115, CompletionStatus.COMPLETED_NO);
        set(TCKind._tk_wstring, s);
    }

    public TypeCode extract_TypeCode() throws BAD_OPERATION {
        return (TypeCode) get(TCKind._tk_TypeCode);
    }

    public void insert_TypeCode(TypeCode t) {
        set(TCKind._tk_TypeCode, t);
    }

    public Principal extract_Principal() throws BAD_OPERATION {
        return (Principal) get(TCKind._tk_Principal);
    }

    public void insert_Principal(Principal p) {
        set(TCKind._tk_Principal, p);
    }

    public BigDecimal extract_fixed() {
        return (BigDecimal) get(TCKind._tk_fixed);
    }

    public void insert_fixed(BigDecimal v) {
        // Digits and scale come from the BigDecimal: 123.45 has precision 5 and scale 2, so the
        // type is fixed<5,2>.
        type = new TypeCodeImpl(orb, TCKind._tk_fixed, (short) v.precision(), (short) v.scale());
        value = v;
    }

    public void insert_fixed(BigDecimal v, TypeCode t) {
        if (unalias(t).kind().value() != TCKind._tk_fixed) throw new BAD_OPERATION("not a fixed TypeCode", 1229124354, CompletionStatus.COMPLETED_NO);
        type = t;
        value = v;
    }

    public Streamable extract_Streamable() {
        // Works only while the value is still the inserted Streamable; a typed extraction replaces
        // it with a box.
        if (!(value instanceof Streamable)) throw new BAD_INV_ORDER("the any holds no Streamable", 1229124355, CompletionStatus.COMPLETED_NO);
        return (Streamable) value;
    }

    public void insert_Streamable(Streamable s) {
        // The type is whatever the holder reports; the holder is written on demand and not copied
        // here.
        type = s._type();
        value = s;
    }
}

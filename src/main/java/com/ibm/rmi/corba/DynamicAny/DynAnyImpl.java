/*
 * Holds a CORBA value for DynAny access. Basic kinds keep the value in an Any, and constructed
 * kinds keep a tree of DynAnyImpl components in comps, with index as the cursor. Values move
 * through CDR streams: read rebuilds the object from an input stream, or defaults it on null, and
 * write emits it, while to_any, copy and from_any are built from those two. The insert and get
 * methods find their target with leaf and check its kind before encoding through a fresh stream.
 * Subclasses override read, write and comps, and reuse names, types and setMembers for
 * member-based kinds.
 */
package com.ibm.rmi.corba.DynamicAny;

import com.ibm.CORBA.ras.ORBRas;
import java.io.Serializable;
import java.util.Arrays;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;

/**
 * A DynAny of a basic kind, and the parts all kinds share. A basic value is kept
 * in an Any; a constructed value is its components, read from and written to CDR.
 */
public class DynAnyImpl extends LocalObject implements DynAny
{
    final DynAnyFactoryImpl factory;
    /**
     * The type code as given, possibly an alias; type() returns it and Anys are read with it.
     */
    final TypeCode type;
    /**
     * type with every alias layer removed; kind, length, content and id all ask this one.
     */
    final TypeCode real;
    /**
     * The encoded value of a basic kind; it is created on the first read.
     */
    Any any;
    /**
     * Components of a constructed kind. It is null for basic kinds, which is how write, leaf and
     * component_count tell the two apart.
     */
    DynAnyImpl[] comps;
    /**
     * Cursor into the components; -1 means no current component, and seek keeps it either in range
     * or at -1.
     */
    int index = -1;
    /**
     * Member names for struct, enum and union kinds; types holds the matching member type codes
     * for struct and union.
     */
    String[] names;
    TypeCode[] types;

    DynAnyImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) {
        this.factory = factory;
        this.type = type;
        this.real = real;
    }

    /**
     * Follows content_type through any number of alias layers; for example, alias A of alias B of
     * long yields the long type code.
     */
    static TypeCode real(TypeCode t) throws BadKind {
        while (t.kind().value() == TCKind._tk_alias) {
            t = t.content_type();
        }
        return t;
    }

    final int kind() {
        return real.kind().value();
    }

    /**
     * Bound of a string, sequence or array; 0 both for an unbounded type and for a kind that has
     * no length.
     */
    final int length() {
        try {
            return real.length();
        } catch (BadKind e) {
            return 0;
        }
    }

    /**
     * The element type of a sequence or array; null for kinds without one.
     */
    final TypeCode content() {
        try {
            return real.content_type();
        } catch (BadKind e) {
            return null;
        }
    }

    /**
     * The repository id, or an empty string for kinds that have none.
     */
    final String id() {
        try {
            return real.id();
        } catch (BadKind e) {
            return "";
        }
    }

    final OutputStream out() {
        return factory.orb.create_output_stream();
    }

    /**
     * Turns what was just written to o into input and reads it, so an insert replaces the whole
     * value of the receiver.
     */
    final void load(OutputStream o) {
        read(o.create_input_stream());
    }

    /** Reads this value from in, or sets the default value when in is null. */
    void read(InputStream in) {
        // A null stream means the default is wanted, so a zero-like value is encoded first; the
        // reader then consumes only as many of the zero bytes of the longlong as its kind needs.
        if (in == null) {
            OutputStream o = out();
            switch (kind()) {
            case TCKind._tk_string: o.write_string(""); break;
            case TCKind._tk_wstring: o.write_wstring(""); break;
            case TCKind._tk_wchar: o.write_wchar('\0'); break;
            case TCKind._tk_any:
            // An any or TypeCode defaults to the null type code; read as an any, this gives an Any
            // of type null with no value.
            case TCKind._tk_TypeCode: o.write_TypeCode(factory.orb.get_primitive_tc(TCKind.tk_null)); break;
            case TCKind._tk_objref: o.write_Object(null); break;
            default: o.write_longlong(0L);
            }
            in = o.create_input_stream();
        }
        if (any == null) {
            any = factory.orb.create_any();
        }
        // The Any is read with type, not real, so it keeps the alias.
        any.read_value(in, type);
    }

    /**
     * Basic kinds write their stored Any, and constructed ones write each component in order. The
     * loop goes through comps() so that a union can refresh its member first.
     */
    void write(OutputStream out) {
        if (comps == null) {
            any.write_value(out);
            return;
        }
        for (DynAnyImpl c : comps()) {
            c.write(out);
        }
    }

    DynAnyImpl[] comps() {
        return comps;
    }

    /**
     * Builds a child DynAny for type t and reads it from in, or defaults it when in is null. The
     * child is then rewound so its cursor starts at its first component.
     */
    final DynAnyImpl part(TypeCode t, InputStream in) {
        DynAnyImpl d = factory.make(t);
        if (d == null) {
            throw factory.badType("part:122", t);
        }
        d.read(in);
        d.rewind();
        return d;
    }

    /**
     * Picks the DynAny an insert or get acts on: this object when it has no components, otherwise
     * the component at the cursor. It throws InvalidValue when the cursor is -1 and TypeMismatch
     * when the kind differs; a value box is accepted where a value is asked for.
     */
    final DynAnyImpl leaf(int k) throws TypeMismatch, InvalidValue {
        DynAnyImpl d = this;
        DynAnyImpl[] c = comps();
        if (c != null) {
            if (index < 0) {
                throw (InvalidValue) log("leaf:134", new InvalidValue());
            }
            d = c[index];
        }
        if (d.kind() != k && !(k == TCKind._tk_value && d.kind() == TCKind._tk_value_box)) {
            throw (TypeMismatch) log("leaf:139", new TypeMismatch());
        }
        return d;
    }

    final Exception log(String where, Exception e) {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exception(4104L, this, where, e);
        return e;
    }

    private InputStream in(int k) throws TypeMismatch, InvalidValue {
        // Each read uses a fresh stream from the leaf's Any, so repeated gets return the same
        // value.
        return leaf(k).any.create_input_stream();
    }

    private String bounded(String s, int k) throws TypeMismatch, InvalidValue {
        int b = leaf(k).length();
        // For a bounded string, length() is the bound; with bound 5, "abcdef" (6 chars) fails with
        // InvalidValue, while a bound of 0 means no limit.
        if (b > 0 && s.length() > b) {
            throw (InvalidValue) log("bounded:156", new InvalidValue());
        }
        return s;
    }

    public TypeCode type() {
        return type;
    }

    public void assign(DynAny d) throws TypeMismatch {
        try {
            // Copies d by value through an Any. An InvalidValue from from_any is reported as
            // TypeMismatch, because assign may throw only that.
            from_any(d.to_any());
        } catch (InvalidValue e) {
            throw (TypeMismatch) log("assign:169", new TypeMismatch());
        }
    }

    public void from_any(Any a) throws TypeMismatch, InvalidValue {
        // The type codes must be equivalent, not identical, so a value of an aliased type can
        // still be accepted.
        if (!a.type().equivalent(type)) {
            throw (TypeMismatch) log("from_any:175", new TypeMismatch());
        }
        InputStream in;
        try {
            in = a.create_input_stream();
        } catch (BAD_OPERATION e) {
            // An Any that cannot give an input stream has no usable value, so it is reported as
            // InvalidValue.
            throw (InvalidValue) log("from_any:181", new InvalidValue());
        }
        read(in);
        // Rewinding after the read puts the cursor on the first of the newly built components.
        rewind();
    }

    public Any to_any() {
        Any a = factory.orb.create_any();
        OutputStream o = out();
        write(o);
        // The value is serialized, then read back into a new Any with this object's type, so the
        // result shares no state with this object.
        a.read_value(o.create_input_stream(), type);
        return a;
    }

    public boolean equal(DynAny d) {
        if (!d.type().equivalent(type)) {
            return false;
        }
        Any a = factory.orb.create_any();
        // d's value is re-read under this object's type, so both Anys carry the same type code
        // before Any.equal compares them.
        a.read_value(d.to_any().create_input_stream(), type);
        return a.equal(to_any());
    }

    public void destroy() {
    }

    public DynAny copy() {
        OutputStream o = out();
        write(o);
        // Deep copy via CDR: the value is written out, then part builds a new DynAny of the same
        // type from that stream.
        return part(type, o.create_input_stream());
    }

    public void insert_boolean(boolean v) throws TypeMismatch, InvalidValue {
        // Each insert encodes v into a fresh stream and then loads it into the leaf. leaf checks
        // the kind before load runs, so a TypeMismatch leaves the stored value unchanged.
        OutputStream o = out(); o.write_boolean(v); leaf(TCKind._tk_boolean).load(o);
    }

    public void insert_octet(byte v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_octet(v); leaf(TCKind._tk_octet).load(o);
    }

    public void insert_char(char v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_char(v); leaf(TCKind._tk_char).load(o);
    }

    public void insert_short(short v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_short(v); leaf(TCKind._tk_short).load(o);
    }

    public void insert_ushort(short v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_ushort(v); leaf(TCKind._tk_ushort).load(o);
    }

    public void insert_long(int v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_long(v); leaf(TCKind._tk_long).load(o);
    }

    public void insert_ulong(int v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_ulong(v); leaf(TCKind._tk_ulong).load(o);
    }

    public void insert_float(float v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_float(v); leaf(TCKind._tk_float).load(o);
    }

    public void insert_double(double v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_double(v); leaf(TCKind._tk_double).load(o);
    }

    public void insert_string(String v) throws TypeMismatch, InvalidValue {
        // bounded runs before anything is loaded, so an over-long string fails without storing
        // anything.
        OutputStream o = out(); o.write_string(bounded(v, TCKind._tk_string)); leaf(TCKind._tk_string).load(o);
    }

    public void insert_reference(org.omg.CORBA.Object v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_Object(v); leaf(TCKind._tk_objref).load(o);
    }

    public void insert_typecode(TypeCode v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_TypeCode(v); leaf(TCKind._tk_TypeCode).load(o);
    }

    public void insert_longlong(long v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_longlong(v); leaf(TCKind._tk_longlong).load(o);
    }

    public void insert_ulonglong(long v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_ulonglong(v); leaf(TCKind._tk_ulonglong).load(o);
    }

    public void insert_wchar(char v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_wchar(v); leaf(TCKind._tk_wchar).load(o);
    }

    public void insert_wstring(String v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_wstring(bounded(v, TCKind._tk_wstring)); leaf(TCKind._tk_wstring).load(o);
    }

    public void insert_any(Any v) throws TypeMismatch, InvalidValue {
        OutputStream o = out(); o.write_any(v); leaf(TCKind._tk_any).load(o);
    }

    public void insert_dyn_any(DynAny v) throws TypeMismatch, InvalidValue {
        // The DynAny is copied by value through its Any.
        insert_any(v.to_any());
    }

    public void insert_val(Serializable v) throws TypeMismatch, InvalidValue {
        // v is inserted into an Any with the leaf's own type code, and from_any then checks that
        // type again before storing.
        DynAnyImpl d = leaf(TCKind._tk_value);
        Any a = factory.orb.create_any();
        a.insert_Value(v, d.type);
        d.from_any(a);
    }

    public boolean get_boolean() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_boolean).read_boolean();
    }

    public byte get_octet() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_octet).read_octet();
    }

    public char get_char() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_char).read_char();
    }

    public short get_short() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_short).read_short();
    }

    public short get_ushort() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_ushort).read_ushort();
    }

    public int get_long() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_long).read_long();
    }

    public int get_ulong() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_ulong).read_ulong();
    }

    public float get_float() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_float).read_float();
    }

    public double get_double() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_double).read_double();
    }

    public String get_string() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_string).read_string();
    }

    public org.omg.CORBA.Object get_reference() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_objref).read_Object();
    }

    public TypeCode get_typecode() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_TypeCode).read_TypeCode();
    }

    public long get_longlong() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_longlong).read_longlong();
    }

    public long get_ulonglong() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_ulonglong).read_ulonglong();
    }

    public char get_wchar() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_wchar).read_wchar();
    }

    public String get_wstring() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_wstring).read_wstring();
    }

    public Any get_any() throws TypeMismatch, InvalidValue {
        return in(TCKind._tk_any).read_any();
    }

    public DynAny get_dyn_any() throws TypeMismatch, InvalidValue {
        Any a = get_any();
        // part with a null stream first gives the new object a default value, and from_any then
        // replaces it with the extracted one.
        DynAnyImpl d = part(a.type(), null);
        d.from_any(a);
        return d;
    }

    public Serializable get_val() throws TypeMismatch, InvalidValue {
        return leaf(TCKind._tk_value).to_any().extract_Value();
    }

    public boolean seek(int i) {
        // Any i outside 0..component_count()-1 sets the cursor to -1 and returns false; with 3
        // components, seek(3) gives -1 and false.
        boolean ok = i >= 0 && i < component_count();
        index = ok ? i : -1;
        return ok;
    }

    public void rewind() {
        seek(0);
    }

    public boolean next() {
        // From a cursor of -1 this moves to 0, so next after a failed seek starts again at the
        // first component.
        return seek(index + 1);
    }

    public int component_count() {
        DynAnyImpl[] c = comps();
        // Basic kinds report 0 components.
        return c == null ? 0 : c.length;
    }

    public DynAny current_component() throws TypeMismatch {
        DynAnyImpl[] c = comps();
        // Basic kinds, and exceptions with no members, throw TypeMismatch; for all other kinds a
        // cursor of -1 gives null.
        if (c == null || c.length == 0 && kind() == TCKind._tk_except) {
            throw (TypeMismatch) log("current_component:393", new TypeMismatch());
        }
        return index < 0 ? null : c[index];
    }

    /**
     * Cursor position for member queries: TypeMismatch when the type has no members, InvalidValue
     * when the cursor is -1.
     */
    final int at() throws TypeMismatch, InvalidValue {
        if (names.length == 0) {
            throw (TypeMismatch) log("at:400", new TypeMismatch());
        }
        if (index < 0) {
            throw (InvalidValue) log("at:403", new InvalidValue());
        }
        return index;
    }

    final NameValuePair[] members() {
        NameValuePair[] p = new NameValuePair[comps.length];
        for (int i = 0; i < p.length; i++) {
            // Each value is copied out through to_any, so changing a returned Any does not affect
            // this object.
            p[i] = new NameValuePair(names[i], comps[i].to_any());
        }
        return p;
    }

    final NameDynAnyPair[] membersAsDynAny() {
        NameDynAnyPair[] p = new NameDynAnyPair[comps.length];
        for (int i = 0; i < p.length; i++) {
            // These pairs hold the components themselves, so changes made through them reach this
            // object.
            p[i] = new NameDynAnyPair(names[i], comps[i]);
        }
        return p;
    }

    /**
     * All or nothing: new components are built in a separate array and replace comps only after
     * every pair passes. The count must match exactly.
     */
    void setMembers(String[] n, Any[] v) throws TypeMismatch, InvalidValue {
        if (n.length != names.length) {
            throw (InvalidValue) log("setMembers:426", new InvalidValue());
        }
        DynAnyImpl[] c = new DynAnyImpl[n.length];
        for (int i = 0; i < n.length; i++) {
            // An empty name matches any member, while a nonempty one must equal the member name at
            // the same position; each value's type must be equivalent to the member type.
            if (n[i].length() > 0 && !n[i].equals(names[i]) || !v[i].type().equivalent(types[i])) {
                throw (TypeMismatch) log("setMembers:431", new TypeMismatch());
            }
            // part with null gives the member a default value first, which from_any then
            // overwrites.
            c[i] = part(types[i], null);
            c[i].from_any(v[i]);
        }
        comps = c;
        rewind();
    }

    final void setMembers(NameValuePair[] p) throws TypeMismatch, InvalidValue {
        String[] n = new String[p.length];
        Any[] v = new Any[p.length];
        for (int i = 0; i < p.length; i++) {
            n[i] = p[i].id;
            v[i] = p[i].value;
        }
        setMembers(n, v);
    }

    final void setMembers(NameDynAnyPair[] p) throws TypeMismatch, InvalidValue {
        String[] n = new String[p.length];
        Any[] v = new Any[p.length];
        for (int i = 0; i < p.length; i++) {
            n[i] = p[i].id;
            // Each DynAny is turned into an Any by value, so the caller's objects are not shared
            // with this one.
            v[i] = p[i].value.to_any();
        }
        setMembers(n, v);
    }

    /** The elements of arrays and sequences. */
    public Any[] get_elements() {
        Any[] a = new Any[comps.length];
        for (int i = 0; i < a.length; i++) {
            // Each element is copied out through to_any.
            a[i] = comps[i].to_any();
        }
        return a;
    }

    public DynAny[] get_elements_as_dyn_any() {
        // The array is new, but its entries are the components themselves.
        return Arrays.copyOf(comps, comps.length, DynAny[].class);
    }

    public void set_elements(Any[] v) throws TypeMismatch, InvalidValue {
        int n = length();
        // An array needs exactly its length in elements, while a bounded sequence takes at most
        // its bound and an unbounded one (length 0) takes any count; with bound 4, five values
        // give InvalidValue.
        if (kind() == TCKind._tk_array ? v.length != n : n > 0 && v.length > n) {
            throw (InvalidValue) log("set_elements:476", new InvalidValue());
        }
        TypeCode t = content();
        // The new elements are built in a separate array, so comps changes only when every value
        // is accepted.
        DynAnyImpl[] c = new DynAnyImpl[v.length];
        for (int i = 0; i < v.length; i++) {
            c[i] = part(t, null);
            c[i].from_any(v[i]);
        }
        comps = c;
        rewind();
    }

    public void set_elements_as_dyn_any(DynAny[] v) throws TypeMismatch, InvalidValue {
        Any[] a = new Any[v.length];
        for (int i = 0; i < v.length; i++) {
            a[i] = v[i].to_any();
        }
        set_elements(a);
    }
}

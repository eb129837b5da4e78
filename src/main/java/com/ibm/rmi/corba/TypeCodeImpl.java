/*
 * Implements CORBA TypeCodes. The constructors build each kind from its parts, write and
 * readTypeCode move TypeCodes through CDR streams as encapsulations, and compare and compact
 * provide equal, equivalent and get_compact_typecode. Kind -1 marks a placeholder for a recursive
 * reference. resolveRecursion, run by the struct, union and value constructors, binds these
 * placeholders and recursive sequences to the enclosing TypeCode, and real() follows the bindings.
 * Every accessor goes through check, which resolves the placeholder and throws BadKind when the
 * resolved kind's bit is missing from the accessor's mask.
 */
package com.ibm.rmi.corba;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;

public class TypeCodeImpl extends TypeCode
{
    /**
     * Kind masks set bit k for each TCKind value k. NAMED covers the kinds that have an id and a
     * name, including kind 33.
     */
    private static final long NAMED = bits(new int[] { TCKind._tk_objref, TCKind._tk_struct,
        TCKind._tk_union, TCKind._tk_enum, TCKind._tk_alias, TCKind._tk_except, TCKind._tk_value,
        TCKind._tk_value_box, TCKind._tk_native, TCKind._tk_abstract_interface, 33 });
    /**
     * Kinds that answer member_count and member_name; enum is included although its members have
     * no types.
     */
    private static final long MEMBERS = bits(new int[] { TCKind._tk_struct, TCKind._tk_union,
        TCKind._tk_enum, TCKind._tk_except, TCKind._tk_value });
    /**
     * Like MEMBERS without enum, because only these kinds keep member TypeCodes.
     */
    private static final long TYPED_MEMBERS = bits(new int[] { TCKind._tk_struct, TCKind._tk_union,
        TCKind._tk_except, TCKind._tk_value });
    private static final long LENGTH = bits(new int[] { TCKind._tk_string, TCKind._tk_sequence,
        TCKind._tk_array, TCKind._tk_wstring });
    /**
     * Kinds whose content_type is defined; their comparison delegates to the content TypeCode.
     */
    private static final long CONTENT = bits(new int[] { TCKind._tk_sequence, TCKind._tk_array,
        TCKind._tk_alias, TCKind._tk_value_box });
    /**
     * Kinds written as an encapsulation, with their stream position recorded for indirection;
     * other kinds are written as the kind plus any inline parameters.
     */
    private static final long COMPLEX = bits(new int[] { TCKind._tk_objref, TCKind._tk_struct,
        TCKind._tk_union, TCKind._tk_enum, TCKind._tk_sequence, TCKind._tk_array, TCKind._tk_alias,
        TCKind._tk_except, TCKind._tk_value, TCKind._tk_value_box, TCKind._tk_native,
        TCKind._tk_abstract_interface, 33 });
    /**
     * Cache of the shared simple TypeCodes indexed by kind value; 34 slots cover kinds 0 to 33.
     * Slots are filled lazily under the array's lock.
     */
    private static final TypeCodeImpl[] primitives = new TypeCodeImpl[34];

    /**
     * -1 marks a recursive placeholder, resolved through target.
     */
    private int kind;
    private String id = "";
    private String name = "";
    private String[] memberNames;
    private TypeCode[] memberTypes;
    private Any[] labels;
    private short[] visibilities;
    /**
     * Holds the union discriminator type or, for a value type, the concrete base.
     */
    private TypeCode discriminator;
    private TypeCode content;
    /**
     * -1 means the union has no default member.
     */
    private int defaultIndex = -1;
    private int length;
    private short digits;
    private short scale;
    private short typeModifier;
    /**
     * For a recursive sequence, how many struct or union levels up its element type lies; matched
     * against the depth in link.
     */
    private int recursionDepth;
    private TypeCodeImpl target;
    private org.omg.CORBA.ORB orb;

    /**
     * Builds a mask by ORing 1L << kind for each kind; for example {1, 3} gives binary 1010, which
     * is 10.
     */
    private static long bits(int[] kinds) {
        long mask = 0;
        for (int i = 0; i < kinds.length; i++) mask |= 1L << kinds[i];
        return mask;
    }

    public TypeCodeImpl(int kind) {
        this.kind = kind;
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name) {
        this(kind);
        this.orb = orb;
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
    }

    /**
     * Copies member names and types, then binds any recursive members to this TypeCode.
     */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, StructMember[] members) {
        this(orb, kind, id, name);
        memberNames = new String[members.length];
        memberTypes = new TypeCode[members.length];
        for (int i = 0; i < members.length; i++) {
            memberNames[i] = members[i].name;
            memberTypes[i] = members[i].type;
        }
        resolveRecursion();
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, TypeCode discriminatorType, UnionMember[] members) {
        this(orb, kind, id, name);
        discriminator = discriminatorType;
        memberNames = new String[members.length];
        memberTypes = new TypeCode[members.length];
        labels = new Any[members.length];
        for (int i = 0; i < members.length; i++) {
            memberNames[i] = members[i].name;
            memberTypes[i] = members[i].type;
            labels[i] = members[i].label;
            // A member whose label is an octet, while the discriminator is not an octet, is taken
            // as the default, and the last such member wins. With a long discriminator and labels
            // long 1, long 2, octet 0, defaultIndex becomes 2.
            if (labels[i].type().kind().value() == TCKind._tk_octet && discriminatorType.kind().value() != TCKind._tk_octet) defaultIndex = i;
        }
        resolveRecursion();
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, String[] members) {
        this(orb, kind, id, name);
        // Clones the caller's array, so later changes to that array do not reach this TypeCode.
        memberNames = members.clone();
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, TypeCode contentType) {
        this(orb, kind, id, name);
        content = contentType;
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound) {
        this(orb, kind, "", "");
        length = bound;
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound, TypeCode elementType) {
        this(orb, kind, bound);
        content = elementType;
    }

    /** A sequence of the struct or union that encloses it offset levels up (create_recursive_sequence_tc). */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, int bound, int offset) {
        // The content stays null until link finds an enclosing TypeCode at this offset.
        this(orb, kind, bound);
        recursionDepth = offset;
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, short digits, short scale) {
        this(orb, kind, "", "");
        this.digits = digits;
        this.scale = scale;
    }

    public TypeCodeImpl(org.omg.CORBA.ORB orb, int kind, String id, String name, short typeModifier, TypeCode concreteBase, ValueMember[] members) {
        this(orb, kind, id, name);
        this.typeModifier = typeModifier;
        discriminator = concreteBase;
        memberNames = new String[members.length];
        memberTypes = new TypeCode[members.length];
        visibilities = new short[members.length];
        for (int i = 0; i < members.length; i++) {
            memberNames[i] = members[i].name;
            memberTypes[i] = members[i].type;
            visibilities[i] = members[i].access;
        }
        resolveRecursion();
    }

    /** A placeholder for the enclosing TypeCode with this id (create_recursive_tc). */
    public TypeCodeImpl(org.omg.CORBA.ORB orb, String id) {
        // An unnamed placeholder of kind -1; link sets its target when a struct, union or value
        // with the same id encloses it.
        this(orb, -1, id, "");
    }

    /**
     * Starts at depth 1 for direct members. The identity map stops the walk from revisiting shared
     * TypeCodes or looping through cycles.
     */
    private void resolveRecursion() {
        Map seen = new IdentityHashMap();
        for (int i = 0; i < memberTypes.length; i++) link(memberTypes[i], 1, seen);
    }

    private void link(TypeCode tc, int depth, Map seen) {
        // Only TypeCodeImpl instances can hold placeholders. put returns the previous mapping, so
        // a TypeCode already visited returns at once.
        if (!(tc instanceof TypeCodeImpl) || seen.put(tc, tc) != null) return;
        TypeCodeImpl t = (TypeCodeImpl) tc;
        if (t.kind == -1) {
            // Binds only a placeholder with this TypeCode's id, and only the first time, so an
            // inner enclosing type keeps its binding when an outer one with the same id is built
            // later.
            if (t.target == null && t.id.equals(id)) t.target = this;
        } else if (t.kind == TCKind._tk_sequence && t.content == null) {
            // For struct A containing struct B containing sequence<A> created with offset 2,
            // building B reaches the sequence at depth 1 and leaves it alone. Building A reaches
            // it at depth 2 and binds it to A.
            if (t.recursionDepth == depth) t.content = this;
        } else if (t.content != null) {
            // Following content does not add a nesting level, so a sequence inside an alias keeps
            // the depth of the alias.
            link(t.content, depth, seen);
        } else if (t.memberTypes != null && t.kind != TCKind._tk_enum) {
            for (int i = 0; i < t.memberTypes.length; i++) link(t.memberTypes[i], depth + 1, seen);
        }
    }

    private static TypeCode real(TypeCode tc) {
        return tc instanceof TypeCodeImpl ? ((TypeCodeImpl) tc).real() : tc;
    }

    /**
     * Follows the placeholder chain to a real kind; a placeholder that was never bound throws
     * BAD_TYPECODE.
     */
    private TypeCodeImpl real() {
        TypeCodeImpl t = this;
        while (t.kind == -1) {
            if (t.target == null) throw new BAD_TYPECODE("unresolved recursive TypeCode " + id, 1229125121, CompletionStatus.COMPLETED_NO);
            t = t.target;
        }
        return t;
    }

    private TypeCodeImpl check(long mask) throws BadKind {
        // An unbound placeholder still answers id() and name() itself, which are the only calls
        // that need no resolution.
        if (kind == -1 && target == null && mask == NAMED) return this;
        TypeCodeImpl t = real();
        if ((mask & (1L << t.kind)) == 0) throw new BadKind();
        return t;
    }

    private TypeCodeImpl check(long mask, int index) throws BadKind, Bounds {
        TypeCodeImpl t = check(mask);
        // The index is checked against the memberNames length, which equals the lengths of the
        // member types, labels and visibilities.
        if (index < 0 || index >= t.memberNames.length) throw new Bounds();
        return t;
    }

    /**
     * Accepts kinds up to tk_Principal plus the string, wide and long kinds listed, and throws
     * BAD_PARAM for any other kind. Every caller shares one instance per kind, and the string
     * kinds from here have length 0.
     */
    public static TypeCode get_primitive_tc(TCKind kind) {
        int k = kind.value();
        if (k > TCKind._tk_Principal && k != TCKind._tk_string && k != TCKind._tk_wstring && k != TCKind._tk_longlong
            && k != TCKind._tk_ulonglong && k != TCKind._tk_longdouble && k != TCKind._tk_wchar) {
            throw new BAD_PARAM("not a primitive TypeCode kind: " + k, 1229124119, CompletionStatus.COMPLETED_NO);
        }
        synchronized (primitives) {
            if (primitives[k] == null) primitives[k] = new TypeCodeImpl(k);
            return primitives[k];
        }
    }

    // ---- marshalling

    /** Writes tc; a TypeCode already written in the same top-level TypeCode goes as an indirection. */
    public static void write(TypeCode tc, CDROutputStream out) {
        // Placeholders are resolved first, so the position map and the written kind refer to the
        // real TypeCode.
        tc = real(tc);
        Map positions = out.getTypeCodePositions();
        Integer position = (Integer) positions.get(tc);
        // A TypeCode already in the stream's position map is written only as an indirection to its
        // earlier position.
        if (position != null) {
            out.writeIndirection(position.intValue());
            return;
        }
        try {
            int k = tc.kind().value();
            out.write_long(k);
            if (k == TCKind._tk_string || k == TCKind._tk_wstring) {
                out.write_long(tc.length());
            } else if (k == TCKind._tk_fixed) {
                out.write_ushort(tc.fixed_digits());
                out.write_short(tc.fixed_scale());
            } else if ((COMPLEX & (1L << k)) != 0) {
                // Records the offset of the kind just written (the current offset minus 4) before
                // writing the body. A recursive reference inside the body then becomes an
                // indirection, which ends the recursion.
                positions.put(tc, Integer.valueOf(out.get_offset() - 4));
                CDROutputStream enc = out.beginEncapsulation();
                writeBody(tc, k, enc);
                out.endEncapsulation(enc);
            }
        } catch (BadKind | Bounds e) {
            // BadKind or Bounds here mean the TypeCode's accessors disagree with its kind, and
            // this is reported as BAD_TYPECODE.
            throw new BAD_TYPECODE(e.toString(), 1229125122, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Writes the encapsulated fields in the order readBody reads them: sequences and arrays write
     * content then bound; other kinds write id and name, then content, or union or value headers
     * and then members.
     */
    private static void writeBody(TypeCode tc, int k, CDROutputStream enc) throws BadKind, Bounds {
        if (k == TCKind._tk_sequence || k == TCKind._tk_array) {
            write(tc.content_type(), enc);
            enc.write_long(tc.length());
            return;
        }
        enc.write_string(tc.id());
        enc.write_string(tc.name());
        if (k == TCKind._tk_alias || k == TCKind._tk_value_box) {
            write(tc.content_type(), enc);
            return;
        }
        if (k == TCKind._tk_union) {
            write(tc.discriminator_type(), enc);
            // The default index is written before the members because each label's encoding
            // depends on it.
            enc.write_long(tc.default_index());
        } else if (k == TCKind._tk_value) {
            enc.write_short(tc.type_modifier());
            TypeCode base = tc.concrete_base_type();
            // A missing concrete base is written as the tk_null TypeCode, and concrete_base_type
            // turns that back into null.
            write(base == null ? get_primitive_tc(TCKind.tk_null) : base, enc);
        } else if ((MEMBERS & (1L << k)) == 0) {
            return;
        }
        int count = tc.member_count();
        enc.write_long(count);
        for (int i = 0; i < count; i++) {
            if (k == TCKind._tk_union) {
                // The default member's label is written as octet 0 in place of a discriminator
                // value.
                if (i == tc.default_index()) enc.write_octet((byte) 0);
                else tc.member_label(i).write_value(enc);
            }
            enc.write_string(tc.member_name(i));
            if (k == TCKind._tk_enum) continue;
            write(tc.member_type(i), enc);
            if (k == TCKind._tk_value) enc.write_short(tc.member_visibility(i));
        }
    }

    /**
     * position is the offset of the kind long. For an indirection, the offset is taken before the
     * following long is read, so a value of -24 read at offset 40 points to 16.
     */
    public static TypeCodeImpl readTypeCode(CDRInputStream in, Object context) {
        int k = in.read_long();
        int position = in.get_offset() - 4;
        if (k == -1) {
            int indirection = in.get_offset() + in.read_long();
            TypeCodeImpl t = in.getTypeAtPosition(indirection);
            if (t == null) throw new MARSHAL("TypeCode indirection to unknown offset " + indirection, 1229125123, CompletionStatus.COMPLETED_NO);
            return t;
        }
        // Only kinds 0 to 33 have a meaning; anything else, or an indirection to a position never
        // recorded, throws MARSHAL.
        if (k < 0 || k > 33) throw new MARSHAL("bad TypeCode kind " + k, 1229125124, CompletionStatus.COMPLETED_NO);
        if (k == TCKind._tk_string || k == TCKind._tk_wstring) return new TypeCodeImpl(in.getORB(), k, in.read_long());
        if (k == TCKind._tk_fixed) return new TypeCodeImpl(in.getORB(), k, in.read_ushort(), in.read_short());
        if ((COMPLEX & (1L << k)) == 0) return (TypeCodeImpl) get_primitive_tc(TCKind.from_int(k));
        TypeCodeImpl t = new TypeCodeImpl(in.getORB(), k, "", "");
        // Registered at its position before its body is read, so an indirection inside the body
        // resolves to this same object.
        in.addTypeAtPosition(t, position);
        // Reads the encapsulation length and opens a sub-stream over it; consumeEndian takes the
        // byte-order octet that starts the encapsulation.
        CDRInputStream enc = new CDRInputStream(in, in.read_long());
        enc.consumeEndian();
        t.readBody(enc);
        // When the stream's ORB is a TypeCodeFactory, an equal cached TypeCode with the same id
        // replaces t, including at the recorded position. Otherwise t becomes the cached entry for
        // its id.
        if (t.id.length() > 0 && t.orb instanceof TypeCodeFactory) {
            TypeCodeFactory factory = (TypeCodeFactory) t.orb;
            TypeCodeImpl cached = factory.getTypeCode(t.id);
            if (cached != null && cached.equal(t)) {
                in.addTypeAtPosition(cached, position);
                return cached;
            }
            factory.setTypeCode(t.id, t);
        }
        return t;
    }

    /**
     * Mirrors writeBody's field order.
     */
    private void readBody(CDRInputStream in) {
        if (kind == TCKind._tk_sequence || kind == TCKind._tk_array) {
            content = readTypeCode(in, this);
            length = in.read_long();
            return;
        }
        id = in.read_string();
        name = in.read_string();
        if (kind == TCKind._tk_alias || kind == TCKind._tk_value_box) {
            content = readTypeCode(in, this);
            return;
        }
        if (kind == TCKind._tk_union) {
            discriminator = readTypeCode(in, this);
            defaultIndex = in.read_long();
        } else if (kind == TCKind._tk_value) {
            typeModifier = in.read_short();
            discriminator = readTypeCode(in, this);
        } else if ((MEMBERS & (1L << kind)) == 0) {
            return;
        }
        int count = in.read_long();
        // Every member takes at least one byte of the stream, so a count larger than the stream
        // size cannot be valid; this check also prevents huge allocations.
        if (count < 0 || count > in.getSize()) throw new MARSHAL("bad member count " + count, 1229125125, CompletionStatus.COMPLETED_NO);
        memberNames = new String[count];
        if (kind != TCKind._tk_enum) memberTypes = new TypeCode[count];
        if (kind == TCKind._tk_union) labels = new Any[count];
        if (kind == TCKind._tk_value) visibilities = new short[count];
        for (int i = 0; i < count; i++) {
            if (labels != null) {
                labels[i] = new AnyImpl(orb);
                // Labels use the discriminator type except at the default index, where the label
                // was written as an octet.
                labels[i].read_value(in, i == defaultIndex ? get_primitive_tc(TCKind.tk_octet) : discriminator);
            }
            memberNames[i] = in.read_string();
            // Enum members have names only.
            if (memberTypes == null) continue;
            memberTypes[i] = readTypeCode(in, this);
            if (visibilities != null) visibilities[i] = in.read_short();
        }
    }

    // ---- comparison

    public boolean equal(TypeCode tc) {
        // equal requires matching ids, names and member names; equivalent strips aliases and
        // ignores names.
        return compare(this, tc, false, new ArrayList());
    }

    public boolean equivalent(TypeCode tc) {
        return compare(this, tc, true, new ArrayList());
    }

    /**
     * Resolves placeholders and unwraps aliases down to the first kind that is not an alias.
     */
    private static TypeCode unalias(TypeCode tc) throws BadKind {
        tc = real(tc);
        while (tc.kind().value() == TCKind._tk_alias) tc = real(tc.content_type());
        return tc;
    }

    /**
     * seen holds the pairs already being compared (a at an even index, b after it). A pair met
     * again counts as equal, which lets recursive TypeCodes end the comparison.
     */
    private static boolean compare(TypeCode a, TypeCode b, boolean equivalent, List seen) {
        if (a == null || b == null) return a == b;
        try {
            a = equivalent ? unalias(a) : real(a);
            b = equivalent ? unalias(b) : real(b);
            if (a == b) return true;
            for (int i = 0; i < seen.size(); i += 2) {
                if (seen.get(i) == a && seen.get(i + 1) == b) return true;
            }
            int k = a.kind().value();
            if (k != b.kind().value()) return false;
            long bit = 1L << k;
            if ((bit & NAMED) != 0) {
                // Under equivalent, two named TypeCodes that both have non-empty ids match exactly
                // when the ids match, and their structure is not compared.
                if (equivalent && a.id().length() > 0 && b.id().length() > 0) return a.id().equals(b.id());
                if (!equivalent && (!a.id().equals(b.id()) || !a.name().equals(b.name()))) return false;
            }
            if ((bit & LENGTH) != 0 && a.length() != b.length()) return false;
            if (k == TCKind._tk_fixed) return a.fixed_digits() == b.fixed_digits() && a.fixed_scale() == b.fixed_scale();
            // The pair is added before descending into content or members, so that a cycle leading
            // back to it ends the comparison.
            seen.add(a);
            seen.add(b);
            if ((bit & CONTENT) != 0) return compare(a.content_type(), b.content_type(), equivalent, seen);
            if (k == TCKind._tk_union && (a.default_index() != b.default_index() || !compare(a.discriminator_type(), b.discriminator_type(), equivalent, seen))) return false;
            if (k == TCKind._tk_value && (a.type_modifier() != b.type_modifier() || !compare(a.concrete_base_type(), b.concrete_base_type(), equivalent, seen))) return false;
            if ((bit & MEMBERS) == 0) return true;
            int count = a.member_count();
            if (count != b.member_count()) return false;
            for (int i = 0; i < count; i++) {
                if (!equivalent && !a.member_name(i).equals(b.member_name(i))) return false;
                if (k == TCKind._tk_enum) continue;
                if (!compare(a.member_type(i), b.member_type(i), equivalent, seen)) return false;
                // Labels are compared for every member except the default one.
                if (k == TCKind._tk_union && i != a.default_index() && !a.member_label(i).equal(b.member_label(i))) return false;
                if (k == TCKind._tk_value && a.member_visibility(i) != b.member_visibility(i)) return false;
            }
            return true;
        } catch (BadKind | Bounds e) {
            // An accessor that rejects the kind or index means the two TypeCodes differ.
            return false;
        }
    }

    public TypeCode get_compact_typecode() {
        return compact(this, new IdentityHashMap());
    }

    /**
     * Copies the TypeCode with the name and member names blanked, keeping enum member names, and
     * shares the labels and visibilities arrays with the original. The copy is entered in the
     * identity map before recursing, so shared and recursive parts map to a single copy; simple
     * kinds are returned unchanged.
     */
    private static TypeCode compact(TypeCode tc, Map done) {
        if (!(tc instanceof TypeCodeImpl)) return tc;
        TypeCodeImpl t = ((TypeCodeImpl) tc).real();
        if ((COMPLEX & (1L << t.kind)) == 0) return t;
        TypeCodeImpl c = (TypeCodeImpl) done.get(t);
        if (c != null) return c;
        c = new TypeCodeImpl(t.orb, t.kind, t.id, "");
        done.put(t, c);
        c.labels = t.labels;
        c.visibilities = t.visibilities;
        c.defaultIndex = t.defaultIndex;
        c.length = t.length;
        c.typeModifier = t.typeModifier;
        c.discriminator = compact(t.discriminator, done);
        c.content = compact(t.content, done);
        if (t.memberNames != null) c.memberNames = t.kind == TCKind._tk_enum ? t.memberNames : new String[t.memberNames.length];
        if (t.memberTypes != null) {
            c.memberTypes = new TypeCode[t.memberTypes.length];
            for (int i = 0; i < c.memberTypes.length; i++) {
                c.memberNames[i] = "";
                c.memberTypes[i] = compact(t.memberTypes[i], done);
            }
        }
        return c;
    }

    // ---- TypeCode operations

    public TCKind kind() {
        // Reports the resolved kind; an unbound placeholder throws BAD_TYPECODE.
        return TCKind.from_int(real().kind);
    }

    public String id() throws BadKind {
        return check(NAMED).id;
    }

    public String name() throws BadKind {
        return check(NAMED).name;
    }

    public int member_count() throws BadKind {
        return check(MEMBERS).memberNames.length;
    }

    public String member_name(int index) throws BadKind, Bounds {
        return check(MEMBERS, index).memberNames[index];
    }

    public TypeCode member_type(int index) throws BadKind, Bounds {
        return check(TYPED_MEMBERS, index).memberTypes[index];
    }

    public Any member_label(int index) throws BadKind, Bounds {
        TypeCodeImpl t = check(1L << TCKind._tk_union, index);
        // When the default member has no label, an Any holding octet 0 is created and stored,
        // matching how that label goes on the wire.
        if (index == t.defaultIndex && t.labels[index] == null) {
            t.labels[index] = new AnyImpl(t.orb);
            t.labels[index].insert_octet((byte) 0);
        }
        return t.labels[index];
    }

    public TypeCode discriminator_type() throws BadKind {
        return check(1L << TCKind._tk_union).discriminator;
    }

    public int default_index() throws BadKind {
        return check(1L << TCKind._tk_union).defaultIndex;
    }

    public int length() throws BadKind {
        return check(LENGTH).length;
    }

    public TypeCode content_type() throws BadKind {
        TypeCodeImpl t = check(CONTENT);
        // Content is null only for a recursive sequence that no enclosing TypeCode has bound yet.
        if (t.content == null) throw new BAD_TYPECODE("unresolved recursive sequence", 1229125121, CompletionStatus.COMPLETED_NO);
        return t.content;
    }

    public short fixed_digits() throws BadKind {
        return check(1L << TCKind._tk_fixed).digits;
    }

    public short fixed_scale() throws BadKind {
        return check(1L << TCKind._tk_fixed).scale;
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        return check(1L << TCKind._tk_value, index).visibilities[index];
    }

    public short type_modifier() throws BadKind {
        return check(1L << TCKind._tk_value).typeModifier;
    }

    public TypeCode concrete_base_type() throws BadKind {
        TypeCode base = check(1L << TCKind._tk_value).discriminator;
        // A tk_null base, as readBody gets it for a missing base, is reported as null.
        return base == null || base.kind().value() == TCKind._tk_null ? null : base;
    }
}

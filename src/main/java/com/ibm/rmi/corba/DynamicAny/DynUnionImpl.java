/*
 * Holds a union as one discriminator component plus a second component for the selected member, if
 * any. Case labels are turned into longs at construction so that any discriminator kind can be
 * compared numerically. selected maps the current discriminator to a member index, falling back to
 * the default case. comps() re-checks this on every use, so changing the discriminator directly
 * replaces the member with a defaulted one of the new type, and member records which member the
 * components currently hold.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynUnion;

/**
 * A union: the discriminator, then the member it selects if any. The member follows
 * the discriminator also when the discriminator is changed as a component.
 */
public class DynUnionImpl extends DynAnyImpl implements DynUnion
{
    /**
     * The discriminator type code, possibly an alias; dk is its unaliased kind.
     */
    private final TypeCode disc;
    private final int dk;
    private final long[] labels;
    /**
     * Index of the default case, or -1 when the union has none.
     */
    private final int def;
    /**
     * How many discriminator values exist: 2 for boolean, the member count for enum, and otherwise
     * treated as unbounded.
     */
    private final int range;
    /**
     * Index of the member held in the components; -1 means there is none.
     */
    private int member = -1;

    DynUnionImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) throws UserException {
        super(factory, type, real);
        disc = real.discriminator_type();
        TypeCode rd = real(disc);
        dk = rd.kind().value();
        def = real.default_index();
        range = dk == TCKind._tk_boolean ? 2 : dk == TCKind._tk_enum ? rd.member_count() : Integer.MAX_VALUE;
        names = new String[real.member_count()];
        types = new TypeCode[names.length];
        labels = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = real.member_name(i);
            types[i] = real.member_type(i);
            // The default case's label is not a discriminator value, so its entry stays 0 and
            // explicit skips it.
            if (i != def) {
                labels[i] = value(real.member_label(i).create_input_stream());
            }
        }
    }

    /**
     * Unsigned kinds are widened with a mask so they compare as non-negative, so a ulong of
     * 0xFFFFFFFF becomes 4294967295, not -1; an enum reads as its ordinal.
     */
    private long value(InputStream in) {
        switch (dk) {
        case TCKind._tk_short: return in.read_short();
        case TCKind._tk_ushort: return in.read_ushort() & 0xffffL;
        case TCKind._tk_long: return in.read_long();
        case TCKind._tk_ulong:
        case TCKind._tk_enum: return in.read_ulong() & 0xffffffffL;
        case TCKind._tk_boolean: return in.read_boolean() ? 1 : 0;
        case TCKind._tk_char: return in.read_char();
        case TCKind._tk_wchar: return in.read_wchar();
        default: return in.read_longlong();
        }
    }

    private void setDisc(long v) {
        // Narrows v to the discriminator's width, encodes it, and loads it into the discriminator
        // component.
        OutputStream o = out();
        switch (dk) {
        case TCKind._tk_short:
        case TCKind._tk_ushort: o.write_short((short) v); break;
        case TCKind._tk_long:
        case TCKind._tk_ulong:
        case TCKind._tk_enum: o.write_long((int) v); break;
        case TCKind._tk_boolean: o.write_boolean(v != 0); break;
        case TCKind._tk_char: o.write_char((char) v); break;
        case TCKind._tk_wchar: o.write_wchar((char) v); break;
        default: o.write_longlong(v);
        }
        comps[0].load(o);
    }

    /**
     * Returns the first non-default case whose label equals v, or -1.
     */
    private int explicit(long v) {
        for (int i = 0; i < labels.length; i++) {
            if (i != def && labels[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** A discriminator value that no case label names, or -1 when there is none. */
    private long unused() {
        // Tries 0, 1, 2 and so on; labels.length + 1 candidates are more than the labels can
        // cover, unless range is smaller. A boolean union with both true and false labelled tries
        // 0 and 1 and returns -1.
        for (long v = 0; v < Math.min(range, labels.length + 1L); v++) {
            if (explicit(v) < 0) {
                return v;
            }
        }
        return -1;
    }

    private int selected() {
        // An explicit label selects its member; any other value selects def, which is -1 when
        // there is no default case.
        int m = explicit(value(comps[0].any.create_input_stream()));
        return m < 0 ? def : m;
    }

    void read(InputStream in) {
        comps = new DynAnyImpl[] { part(disc, in) };
        // With no stream and at least one case, the discriminator is set so the first member is
        // active: to its label, or, when the first member is the default case, to a value no label
        // names.
        if (in == null && labels.length > 0) {
            setDisc(def == 0 ? unused() : labels[0]);
        }
        member = selected();
        if (member >= 0) {
            // The member is read after the discriminator, in CDR order.
            comps = new DynAnyImpl[] { comps[0], part(types[member], in) };
        }
    }

    DynAnyImpl[] comps() {
        // When the discriminator now selects a different member, the old member is dropped and a
        // defaulted one takes its place; a cursor past the new end becomes -1.
        int m = selected();
        if (m != member) {
            member = m;
            comps = m < 0 ? new DynAnyImpl[] { comps[0] } : new DynAnyImpl[] { comps[0], part(types[m], null) };
            if (index >= comps.length) {
                index = -1;
            }
        }
        return comps;
    }

    public DynAny get_discriminator() {
        return comps[0];
    }

    public void set_discriminator(DynAny d) throws TypeMismatch {
        if (!d.type().equivalent(disc)) {
            throw (TypeMismatch) log("set_discriminator:128", new TypeMismatch());
        }
        // assign copies by value; comps() then rebuilds the member if needed, and the cursor lands
        // on the member when one is active, or else on the discriminator.
        comps[0].assign(d);
        index = comps().length - 1;
    }

    public void set_to_default_member() throws TypeMismatch {
        // Works only when a default case exists; if the discriminator already selects it the
        // member is kept, otherwise a value no label names is written.
        if (def < 0) {
            throw (TypeMismatch) log("set_to_default_member:136", new TypeMismatch());
        }
        if (selected() != def) {
            setDisc(unused());
        }
        comps();
        index = 0;
    }

    public void set_to_no_active_member() throws TypeMismatch {
        long v = unused();
        // Needs both no default case and a free discriminator value; a boolean union with both
        // values labelled has no free value, so it throws TypeMismatch.
        if (def >= 0 || v < 0) {
            throw (TypeMismatch) log("set_to_no_active_member:148", new TypeMismatch());
        }
        setDisc(v);
        comps();
        index = 0;
    }

    public boolean has_no_active_member() {
        comps();
        return member < 0;
    }

    public TCKind discriminator_kind() {
        return disc.kind();
    }

    public TCKind member_kind() throws InvalidValue {
        // member() is called for its check: it throws InvalidValue when no member is active,
        // before types could be indexed with -1.
        member();
        return types[member].kind();
    }

    public DynAny member() throws InvalidValue {
        if (has_no_active_member()) {
            throw (InvalidValue) log("member:171", new InvalidValue());
        }
        return comps[1];
    }

    public String member_name() throws InvalidValue {
        member();
        return names[member];
    }
}

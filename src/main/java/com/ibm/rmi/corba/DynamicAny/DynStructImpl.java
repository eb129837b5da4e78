/*
 * Holds a struct or exception as one component per member, in type-code order, with member names
 * and types fixed at construction. read and write wrap the inherited component handling with the
 * repository id, and the member accessors reuse the base class's name-value helpers, with the
 * cursor picking the current member.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynStruct;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;

/** A struct or an exception; an exception's CDR form starts with its repository id. */
public class DynStructImpl extends DynAnyImpl implements DynStruct
{
    DynStructImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) throws UserException {
        super(factory, type, real);
        names = new String[real.member_count()];
        types = new TypeCode[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = real.member_name(i);
            types[i] = real.member_type(i);
        }
    }

    void read(InputStream in) {
        // When defaulting from a null stream there is no id to skip.
        if (in != null && kind() == TCKind._tk_except) {
            // The id string is read and discarded, since the type code already fixes it.
            in.read_string();
        }
        comps = new DynAnyImpl[names.length];
        for (int i = 0; i < names.length; i++) {
            comps[i] = part(types[i], in);
        }
    }

    void write(OutputStream out) {
        if (kind() == TCKind._tk_except) {
            // The id comes from the type code, so the written form always carries this type's own
            // id.
            out.write_string(id());
        }
        super.write(out);
    }

    /**
     * at throws TypeMismatch for a member-less exception and InvalidValue when the cursor is -1.
     */
    public String current_member_name() throws TypeMismatch, InvalidValue {
        return names[at()];
    }

    public TCKind current_member_kind() throws TypeMismatch, InvalidValue {
        return types[at()].kind();
    }

    public NameValuePair[] get_members() {
        return members();
    }

    public void set_members(NameValuePair[] value) throws TypeMismatch, InvalidValue {
        setMembers(value);
    }

    public NameDynAnyPair[] get_members_as_dyn_any() {
        return membersAsDynAny();
    }

    public void set_members_as_dyn_any(NameDynAnyPair[] value) throws TypeMismatch, InvalidValue {
        setMembers(value);
    }
}

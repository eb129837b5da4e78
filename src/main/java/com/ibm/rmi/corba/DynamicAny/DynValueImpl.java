/*
 * Flattens a value type's state members, concrete bases first, into parallel names and types
 * arrays that drive the inherited component handling. Reading members needs a non-null value, and
 * the String/Any setMembers override marks the value non-null once the members are stored.
 */
package com.ibm.rmi.corba.DynamicAny;

import java.util.ArrayList;
import java.util.List;
import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynValue;
import org.omg.DynamicAny.NameDynAnyPair;
import org.omg.DynamicAny.NameValuePair;

/** A value: the state members of its concrete bases first, then its own. */
public class DynValueImpl extends DynValueCommonImpl implements DynValue
{
    DynValueImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) throws UserException {
        super(factory, type, real);
        List<String> n = new ArrayList<String>();
        List<TypeCode> t = new ArrayList<TypeCode>();
        collect(real, n, t);
        names = n.toArray(new String[0]);
        types = t.toArray(new TypeCode[0]);
    }

    /**
     * Recurses into the base before adding v's own members. For a value B with member b1 whose
     * base A has member a1, the order is a1, b1; a missing or tk_null base ends the chain.
     */
    private static void collect(TypeCode v, List<String> n, List<TypeCode> t) throws UserException {
        TypeCode base = v.concrete_base_type();
        if (base != null && base.kind().value() != TCKind._tk_null) {
            collect(real(base), n, t);
        }
        for (int i = 0; i < v.member_count(); i++) {
            n.add(v.member_name(i));
            t.add(v.member_type(i));
        }
    }

    private void notNull() throws InvalidValue {
        if (isNull) {
            throw (InvalidValue) log("notNull:40", new InvalidValue());
        }
    }

    void setMembers(String[] n, Any[] v) throws TypeMismatch, InvalidValue {
        super.setMembers(n, v);
        // isNull is cleared only after super.setMembers returns, so a failed set leaves a null
        // value null.
        isNull = false;
    }

    public String current_member_name() throws TypeMismatch, InvalidValue {
        return names[at()];
    }

    public TCKind current_member_kind() throws TypeMismatch, InvalidValue {
        return types[at()].kind();
    }

    public NameValuePair[] get_members() throws InvalidValue {
        // A null value has no members to report, so it raises InvalidValue.
        notNull();
        return members();
    }

    public void set_members(NameValuePair[] value) throws TypeMismatch, InvalidValue {
        // Unlike the getters, this has no null check.
        setMembers(value);
    }

    public NameDynAnyPair[] get_members_as_dyn_any() throws InvalidValue {
        notNull();
        return membersAsDynAny();
    }

    public void set_members_as_dyn_any(NameDynAnyPair[] value) throws TypeMismatch, InvalidValue {
        setMembers(value);
    }
}

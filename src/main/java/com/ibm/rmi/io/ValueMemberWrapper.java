/*
 * Wraps a ValueMember from a sender's value description and answers type questions from its
 * TypeCode kind. It loads the member's local class from its repository ID and keeps the result.
 * One wrapper can be reused for many members: setValueMember or reset clears the cached class each
 * time.
 */
package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.util.RepositoryId;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;

/** Describes a member of a sender's FullValueDescription by its TypeCode kind and id. */
public class ValueMemberWrapper extends ClassDescription
{
    private ValueMember member;
    private ClassLoader preferredCL;
    private Class type;
    /**
     * True once a load was tried, so that a null type means "tried and not found", not "not
     * tried".
     */
    private boolean typeKnown;

    /**
     * A new member clears the cached class, since it belonged to the previous member.
     */
    public void setValueMember(ValueMember member) {
        this.member = member;
        type = null;
        typeKnown = false;
    }

    public void setPreferredCL(ClassLoader loader) {
        preferredCL = loader;
    }

    public void reset() {
        setValueMember(null);
        preferredCL = null;
    }

    /**
     * Only the twelve numeric, char, boolean and octet kinds count as primitive; tk_string,
     * tk_wstring and constructed kinds do not. For example, tk_long gives true and tk_string gives
     * false.
     */
    static boolean isPrimitiveKind(int kind) {
        switch (kind) {
        case TCKind._tk_short: case TCKind._tk_long: case TCKind._tk_longlong: case TCKind._tk_ushort:
        case TCKind._tk_ulong: case TCKind._tk_ulonglong: case TCKind._tk_char: case TCKind._tk_wchar:
        case TCKind._tk_float: case TCKind._tk_double: case TCKind._tk_boolean: case TCKind._tk_octet:
            return true;
        default:
            return false;
        }
    }

    private int kind() {
        return member.type.kind().value();
    }

    public boolean isPrimitive() {
        return isPrimitiveKind(kind());
    }

    /** The local class of the member's type, or null when it cannot be loaded. */
    public Class getType() {
        // typeKnown is set before the load, so a class that cannot be found is tried only once per
        // member and then stays null.
        if (!typeKnown) {
            typeKnown = true;
            try {
                // The repository ID of the member picks the class, loaded with the preferred
                // loader if one was set.
                type = RepositoryId.cache.getId(member.id).getClassFromType(null, preferredCL);
            } catch (ClassNotFoundException e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "getType:60", e.toString());
            }
        }
        return type;
    }

    public boolean isValueType(CDRInputStream in) {
        // Boxed value types count as value types here too.
        return kind() == TCKind._tk_value || kind() == TCKind._tk_value_box;
    }

    public boolean isAbstractInterface(CDRInputStream in) {
        return kind() == TCKind._tk_abstract_interface;
    }

    public boolean isRemoteInterface() {
        return kind() == TCKind._tk_objref;
    }

    public boolean isAny() {
        return kind() == TCKind._tk_any;
    }
}

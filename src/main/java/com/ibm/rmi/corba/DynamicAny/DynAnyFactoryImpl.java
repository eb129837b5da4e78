/*
 * Builds DynAny objects for CORBA type codes and values. Both public entry points go through
 * kindOf, which asks make for an implementation chosen by the unaliased kind and turns a null
 * answer into InconsistentTypeCode. create_dyn_any then fills the new object from the given Any,
 * while create_dyn_any_from_type_code gives it its default value by reading from a null stream.
 * The implementations keep this factory and reach the ORB through its orb field to create streams
 * and Anys. They also call make and badType to build their own components.
 */
package com.ibm.rmi.corba.DynamicAny;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.corba.ORB;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;

public class DynAnyFactoryImpl extends LocalObject implements DynAnyFactory
{
    /**
     * The ORB the DynAny objects use to create output streams, Anys and primitive type codes.
     */
    final ORB orb;

    public DynAnyFactoryImpl(ORB orb) {
        this.orb = orb;
    }

    public DynAny create_dyn_any(Any value) throws InconsistentTypeCode {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "create_dyn_any:26", value.type());
        // Throws InconsistentTypeCode before any value is read when no DynAny kind fits the Any's
        // type.
        DynAnyImpl d = kindOf(value.type(), "create_dyn_any:27");
        try {
            d.from_any(value);
        } catch (UserException e) {
            // A UserException from from_any, such as TypeMismatch or InvalidValue, is not in this
            // method's throws clause, so it is reported as a BAD_PARAM system exception with
            // status COMPLETED_NO.
            ORBRas.orbTrcLogger.exception(4104L, this, "create_dyn_any:31", e);
            throw new BAD_PARAM(e.toString(), 1229125090, CompletionStatus.COMPLETED_NO);
        }
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "create_dyn_any:34", d);
        return d;
    }

    public DynAny create_dyn_any_from_type_code(TypeCode type) throws InconsistentTypeCode {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "create_dyn_any_from_type_code:39", type);
        DynAnyImpl d = kindOf(type, "create_dyn_any_from_type_code:40");
        // Passing null makes read store the default value; rewind then puts the cursor on the
        // first component, or at -1 when there are none.
        d.read(null);
        d.rewind();
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "create_dyn_any_from_type_code:43", d);
        return d;
    }

    private DynAnyImpl kindOf(TypeCode t, String where) throws InconsistentTypeCode {
        // make returns null for kinds it has no implementation for, and here that becomes the
        // checked InconsistentTypeCode; part in DynAnyImpl turns the same null into BAD_TYPECODE
        // through badType.
        DynAnyImpl d = make(t);
        if (d == null) {
            InconsistentTypeCode e = new InconsistentTypeCode();
            if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exception(4104L, this, where, e);
            throw e;
        }
        return d;
    }

    /** The DynAny kind for t, not yet holding a value; null when t's kind has none. */
    DynAnyImpl make(TypeCode t) {
        try {
            // The switch uses the kind after aliases are stripped, yet each object is also given t
            // itself, so type() still reports the alias.
            TypeCode r = DynAnyImpl.real(t);
            switch (r.kind().value()) {
            case TCKind._tk_null: case TCKind._tk_void: case TCKind._tk_short: case TCKind._tk_long:
            case TCKind._tk_ushort: case TCKind._tk_ulong: case TCKind._tk_float: case TCKind._tk_double:
            case TCKind._tk_boolean: case TCKind._tk_char: case TCKind._tk_octet: case TCKind._tk_any:
            case TCKind._tk_TypeCode: case TCKind._tk_objref: case TCKind._tk_string: case TCKind._tk_longlong:
            case TCKind._tk_ulonglong: case TCKind._tk_wchar: case TCKind._tk_wstring:
                // All basic kinds share DynAnyImpl, which keeps the value in an Any and has no
                // components.
                return new DynAnyImpl(this, t, r);
            case TCKind._tk_struct:
            // Exceptions share the struct implementation, which also handles the repository id on
            // read and write.
            case TCKind._tk_except: return new DynStructImpl(this, t, r);
            case TCKind._tk_union: return new DynUnionImpl(this, t, r);
            case TCKind._tk_enum: return new DynEnumImpl(this, t, r);
            case TCKind._tk_sequence: return new DynSequenceImpl(this, t, r);
            case TCKind._tk_array: return new DynArrayImpl(this, t, r);
            case TCKind._tk_fixed: return new DynFixedImpl(this, t, r);
            case TCKind._tk_value: return new DynValueImpl(this, t, r);
            case TCKind._tk_value_box: return new DynValueBoxImpl(this, t, r);
            // Any kind not listed here, such as tk_native or tk_abstract_interface, has no DynAny
            // form, and the caller decides what null means.
            default: return null;
            }
        } catch (UserException e) {
            // real() and the constructors of the struct, union, enum and fixed kinds query the
            // type code and can throw BadKind or Bounds; these surface as BAD_TYPECODE.
            ORBRas.orbTrcLogger.exception(4104L, this, "make:80", e);
            throw new BAD_TYPECODE(e.toString(), 1229125091, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * The exception is returned rather than thrown, so callers write throw themselves and the
     * compiler sees that path end.
     */
    BAD_TYPECODE badType(String where, TypeCode t) {
        BAD_TYPECODE e = new BAD_TYPECODE("no DynAny for " + t, 1229125092, CompletionStatus.COMPLETED_NO);
        ORBRas.orbTrcLogger.exception(4104L, this, where, e);
        return e;
    }
}

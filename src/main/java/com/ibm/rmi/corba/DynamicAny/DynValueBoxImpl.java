/*
 * Presents a value box as a dynamic value with one component of the boxed content type, and that
 * component exists only while the box is not null.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynValueBox;

public class DynValueBoxImpl extends DynValueCommonImpl implements DynValueBox
{
    DynValueBoxImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) {
        super(factory, type, real);
        // There is one type, so fill builds exactly one component for a non-null box.
        types = new TypeCode[] { content() };
    }

    public Any get_boxed_value() throws InvalidValue {
        return get_boxed_value_as_dyn_any().to_any();
    }

    public void set_boxed_value(Any boxed) throws TypeMismatch {
        DynAnyImpl d = part(types[0], null);
        try {
            d.from_any(boxed);
        } catch (InvalidValue e) {
            throw (TypeMismatch) log("set_boxed_value:26", new TypeMismatch());
        }
        // The component is installed only after from_any succeeds, so a rejected Any leaves the
        // previous contents and null state untouched.
        comps = new DynAnyImpl[] { d };
        isNull = false;
        index = 0;
    }

    public DynAny get_boxed_value_as_dyn_any() throws InvalidValue {
        if (isNull) {
            throw (InvalidValue) log("get_boxed_value_as_dyn_any:35", new InvalidValue());
        }
        return comps[0];
    }

    public void set_boxed_value_as_dyn_any(DynAny boxed) throws TypeMismatch {
        // The given DynAny is not kept; a new component is built from its Any.
        set_boxed_value(boxed.to_any());
    }
}

/*
 * Holds an enum as an unsigned long ordinal in the inherited Any and maps that ordinal to and from
 * the member names read from the type code.
 */
package com.ibm.rmi.corba.DynamicAny;

import java.util.Arrays;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynEnum;

public class DynEnumImpl extends DynAnyImpl implements DynEnum
{
    DynEnumImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) throws UserException {
        super(factory, type, real);
        names = new String[real.member_count()];
        for (int i = 0; i < names.length; i++) {
            names[i] = real.member_name(i);
        }
    }

    public String get_as_string() {
        return names[get_as_ulong()];
    }

    public void set_as_string(String value) throws InvalidValue {
        // A name that is not in the list gives indexOf -1, which set_as_ulong rejects with
        // InvalidValue.
        set_as_ulong(Arrays.asList(names).indexOf(value));
    }

    public int get_as_ulong() {
        return any.create_input_stream().read_ulong();
    }

    public void set_as_ulong(int value) throws InvalidValue {
        // Only ordinals from 0 to the member count minus one are allowed; with three names, 3
        // fails.
        if (value < 0 || value >= names.length) {
            throw (InvalidValue) log("set_as_ulong:34", new InvalidValue());
        }
        OutputStream o = out();
        o.write_ulong(value);
        load(o);
    }
}

/*
 * Holds the null-or-value state shared by values and value boxes. read decodes a header tag and
 * then the components, fill rebuilds comps from types, and write emits either a zero tag or a
 * header followed by the components. Subclasses must set types before read or set_to_value reaches
 * fill.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynValueCommon;

/**
 * A value or value box: null, or its components (types) after a value header.
 */
public abstract class DynValueCommonImpl extends DynAnyImpl implements DynValueCommon
{
    boolean isNull = true;

    DynValueCommonImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) {
        super(factory, type, real);
    }

    void read(InputStream in) {
        // A missing stream counts as tag 0, which gives a null value with no components.
        int tag = in == null ? 0 : in.read_long();
        if (tag != 0) {
            if ((tag & 1) != 0) {
                in.read_string();
            }
            // Bits 1 and 2 give the number of strings that follow: 0 to 2 directly, or, with both
            // bits set, a long that holds the count.
            for (int n = (tag & 6) == 6 ? in.read_long() : (tag & 6) >> 1; n > 0; n--) {
                in.read_string();
            }
            if ((tag & 8) != 0) {
                in.read_long();
            }
        }
        fill(tag != 0, in);
        if ((tag & 8) != 0) {
            in.read_long();
        }
    }

    final void fill(boolean value, InputStream in) {
        isNull = !value;
        comps = new DynAnyImpl[value ? types.length : 0];
        for (int i = 0; i < comps.length; i++) {
            comps[i] = part(types[i], in);
        }
    }

    void write(OutputStream out) {
        if (isNull) {
            out.write_long(0);
        } else {
            // By read's bit tests, this tag has bit 1 set and bits 0 and 3 clear, so it announces
            // one string (the id) and no extra longs.
            out.write_long(0x7fffff02);
            out.write_string(id());
            super.write(out);
        }
    }

    public boolean is_null() {
        return isNull;
    }

    public void set_to_null() {
        fill(false, null);
        index = -1;
    }

    public void set_to_value() {
        if (isNull) {
            fill(true, null);
            rewind();
        }
    }
}

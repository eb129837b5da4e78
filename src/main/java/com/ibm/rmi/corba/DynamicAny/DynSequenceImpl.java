/*
 * Holds a sequence as components; its CDR form is an unsigned long count followed by that many
 * elements of the content type, read and written in that order.
 */
package com.ibm.rmi.corba.DynamicAny;

import java.util.Arrays;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynSequence;

public class DynSequenceImpl extends DynAnyImpl implements DynSequence
{
    DynSequenceImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) {
        super(factory, type, real);
    }

    void read(InputStream in) {
        // A null stream gives an empty sequence.
        comps = new DynAnyImpl[in == null ? 0 : in.read_ulong()];
        for (int i = 0; i < comps.length; i++) {
            comps[i] = part(content(), in);
        }
    }

    void write(OutputStream out) {
        out.write_ulong(comps.length);
        super.write(out);
    }

    public int get_length() {
        return comps.length;
    }

    public void set_length(int len) throws InvalidValue {
        int bound = length();
        // Negative lengths and lengths past a nonzero bound are rejected.
        if (len < 0 || bound > 0 && len > bound) {
            throw (InvalidValue) log("set_length:35", new InvalidValue());
        }
        // Growing keeps the existing elements and adds defaulted ones. A cursor of -1 then moves
        // to the first new element, and shrinking below the cursor sets it to -1; with 2 elements
        // and cursor -1, set_length(4) leaves the cursor at 2.
        DynAnyImpl[] c = Arrays.copyOf(comps, len);
        for (int i = comps.length; i < len; i++) {
            c[i] = part(content(), null);
        }
        if (index < 0 && len > comps.length) {
            index = comps.length;
        } else if (index >= len) {
            index = -1;
        }
        comps = c;
    }
}

/*
 * Holds an array as components: its fixed element count comes from the type's length, and each
 * element is read as a component of the content type.
 */
package com.ibm.rmi.corba.DynamicAny;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.DynamicAny.DynArray;

public class DynArrayImpl extends DynAnyImpl implements DynArray
{
    DynArrayImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) {
        super(factory, type, real);
    }

    void read(InputStream in) {
        comps = new DynAnyImpl[length()];
        for (int i = 0; i < comps.length; i++) {
            // With a null stream, part passes the null on, so every element gets its default.
            comps[i] = part(content(), in);
        }
    }
}

/*
 * Holds a fixed-point value as a BigDecimal in the inherited Any, limited by the digits and scale
 * of the type code.
 */
package com.ibm.rmi.corba.DynamicAny;

import java.math.BigDecimal;
import java.math.RoundingMode;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynFixed;

public class DynFixedImpl extends DynAnyImpl implements DynFixed
{
    private final short digits;
    private final short scale;

    DynFixedImpl(DynAnyFactoryImpl factory, TypeCode type, TypeCode real) throws UserException {
        super(factory, type, real);
        digits = real.fixed_digits();
        scale = real.fixed_scale();
    }

    void read(InputStream in) {
        if (in != null) {
            // With a null stream the default is zero at the type's scale; scale 2 gives 0.00.
            super.read(in);
        } else {
            set(BigDecimal.ZERO.setScale(scale));
        }
    }

    private void set(BigDecimal v) {
        any = factory.orb.create_any();
        any.insert_fixed(v, type);
    }

    public String get_value() {
        return any.extract_fixed().toPlainString();
    }

    public boolean set_value(String val) throws TypeMismatch, InvalidValue {
        String s = val.trim();
        // Accepts an optional sign, then digits with an optional point, then an optional trailing
        // d or D, which is stripped before parsing.
        if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)[dD]?")) {
            throw (TypeMismatch) log("set_value:43", new TypeMismatch());
        }
        BigDecimal v = new BigDecimal(s.replaceAll("[dD]$", ""));
        // Extra fraction digits are cut toward zero; with scale 2, 1.239 becomes 1.23.
        BigDecimal t = v.setScale(scale, RoundingMode.DOWN);
        // The integer part may have at most digits minus scale digits; with digits 5 and scale 2,
        // 1234.5 becomes 1234.50, whose 6 - 2 = 4 integer digits exceed 3, so InvalidValue.
        if (t.precision() - t.scale() > digits - scale) {
            throw (InvalidValue) log("set_value:48", new InvalidValue());
        }
        set(t);
        // Returns true only when the truncation lost nothing.
        return t.compareTo(v) == 0;
    }
}

package com.ibm.CORBA.iiop;

public abstract class CDRInputStream extends org.omg.CORBA_2_3.portable.InputStream
{
    /** Reads packed decimal digits up to the sign half-octet; the scale (0 here) is the reader's to apply. */
    public java.math.BigDecimal read_fixed() {
        StringBuilder s = new StringBuilder();
        int b;
        while (((b = read_octet()) & 0xF) < 10) s.append(b >> 4 & 0xF).append(b & 0xF);
        java.math.BigDecimal v = new java.math.BigDecimal(s.append(b >> 4 & 0xF).toString());
        return (b & 0xF) == 0xD ? v.negate() : v;
    }
}

/*
 * Turns CORBA Any values into CDR encapsulation bytes and back, for one GIOP 1.x minor version.
 * Encoding writes a byte-order flag and then either the TypeCode and value or the value alone.
 * Decoding reads the flag and then the matching form. Every system exception thrown while reading
 * becomes FormatMismatch.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.CDROutputStream;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.CDRInputStream;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;

public class CodecImpl extends LocalObject implements Codec
{
    private final com.ibm.rmi.corba.ORB orb;
    private final byte minor;

    CodecImpl(com.ibm.rmi.corba.ORB orb, byte minor) {
        this.orb = orb;
        this.minor = minor;
    }

    public byte[] encode(Any data) throws InvalidTypeForEncoding {
        return encode(data, true);
    }

    public byte[] encode_value(Any data) throws InvalidTypeForEncoding {
        return encode(data, false);
    }

    private byte[] encode(Any data, boolean withType) throws InvalidTypeForEncoding {
        TCKind k = data.type().kind();
        // GIOP 1.0 encodings carry no wide characters (CORBA 3.0, 13.8.3)
        if (minor == 0 && (k == TCKind.tk_wchar || k == TCKind.tk_wstring))
            throw new InvalidTypeForEncoding();
        // putEndian writes the byte-order flag at the start; the consumeEndian call in input reads
        // it back, so both sides must keep this order.
        CDROutputStream out = (CDROutputStream) orb.create_output_stream();
        out.putEndian();
        // write_any puts the TypeCode before the value; write_value does not, so bytes from
        // encode_value can only be read back by decode_value with the same TypeCode.
        if (withType)
            out.write_any(data);
        else
            data.write_value(out);
        return out.toByteArray();
    }

    public Any decode(byte[] data) throws FormatMismatch {
        try {
            return input(data).read_any();
        }
        catch (SystemException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "decode:53", e);
            throw new FormatMismatch(e.toString());
        }
    }

    public Any decode_value(byte[] data, TypeCode tc) throws FormatMismatch, TypeMismatch {
        try {
            Any a = orb.create_any();
            // The caller's TypeCode says how to read the value, since the bytes carry none.
            a.read_value(input(data), tc);
            return a;
        }
        catch (SystemException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "decode_value:65", e);
            throw new FormatMismatch(e.toString());
        }
    }

    private CDRInputStream input(byte[] data) {
        CDRInputStream in = new CDRInputStream(orb, data, data.length);
        // Reads by the rules of GIOP 1.minor, the same version the codec was made for.
        in.setGIOPVersion((byte) 1, minor);
        in.consumeEndian();
        return in;
    }
}

/*
 * Checks the ORB's Any implementation. wire() sends an Any through write_any and read_any for
 * every insert and extract pair, and Anys of struct, sequence and union type are filled from
 * streams by read_value with a TypeCode. Object references, serializable values and the ORB.init()
 * singleton are covered as well: the singleton builds TypeCodes and Anys but refuses object
 * references. A single ORB is shared by the class.
 */
package com.ibm.rmi.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rmi.iiop.CDROutputStream;
import java.io.Serializable;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class AnyImplTest
{
    private static ORB orb;

    public static class Money implements Serializable
    {
        int cents = 250;
        String currency = "EUR";
    }

    @BeforeClass
    public static void init() {
        orb = ORB.init(new String[0], new Properties());
    }

    @AfterClass
    public static void destroy() {
        orb.destroy();
    }

    private static Any wire(Any a) {
        OutputStream out = orb.create_output_stream();
        out.write_any(a);
        // Every round trip also exercises TypeCode.equal and Any.equal, since both must hold for
        // the copy read back.
        Any back = out.create_input_stream().read_any();
        assertTrue(a.type().equal(back.type()));
        assertTrue(a.equal(back));
        return back;
    }

    @Test
    public void everyInsertExtractPairRoundTripsAcrossTheWire() throws Exception {
        Any a = orb.create_any();
        a.insert_short((short) -1);
        assertEquals(-1, wire(a).extract_short());
        // 65535 cast to short is -1; extract_ushort hands the same 16 bits back as a short, so the
        // comparison is against the cast value.
        a.insert_ushort((short) 65535);
        assertEquals((short) 65535, wire(a).extract_ushort());
        a.insert_long(-7);
        assertEquals(-7, wire(a).extract_long());
        a.insert_ulong(7);
        assertEquals(7, wire(a).extract_ulong());
        // -1L << 40 is -1099511627776, which needs more than 32 bits, so the full 64-bit value
        // must survive.
        a.insert_longlong(-1L << 40);
        assertEquals(-1L << 40, wire(a).extract_longlong());
        a.insert_ulonglong(5L);
        assertEquals(5L, wire(a).extract_ulonglong());
        a.insert_float(0.25f);
        assertEquals(0.25f, wire(a).extract_float(), 0f);
        a.insert_double(1e-9);
        assertEquals(1e-9, wire(a).extract_double(), 0);
        a.insert_boolean(true);
        assertTrue(wire(a).extract_boolean());
        a.insert_char('z');
        assertEquals('z', wire(a).extract_char());
        // The euro sign lies outside Latin-1, so it checks that wide chars keep their full value.
        a.insert_wchar('\u20ac');
        assertEquals('\u20ac', wire(a).extract_wchar());
        // 200 cast to byte is -56; an octet carries the raw 8 bits unchanged.
        a.insert_octet((byte) 200);
        assertEquals((byte) 200, wire(a).extract_octet());
        a.insert_string("s\u00e9");
        assertEquals("s\u00e9", wire(a).extract_string());
        a.insert_wstring("\u4e2d");
        assertEquals("\u4e2d", wire(a).extract_wstring());
        a.insert_TypeCode(orb.create_string_tc(3));
        assertEquals(3, wire(a).extract_TypeCode().length());
        Any inner = orb.create_any();
        inner.insert_long(42);
        a.insert_any(inner);
        assertEquals(42, wire(a).extract_any().extract_long());
        a.insert_Value("boxed");
        assertEquals("boxed", wire(a).extract_Value());
        a.insert_fixed(new java.math.BigDecimal("-1.5"), orb.create_fixed_tc((short) 4, (short) 2));
        // The fixed TypeCode has scale 2, so -1.5 comes back as -1.50; BigDecimal.equals compares
        // scale, so the expected value must carry two decimals.
        assertEquals(new java.math.BigDecimal("-1.50"), wire(a).extract_fixed());
        a.insert_long(2);
        // Extracting a type other than the one inserted fails with BAD_OPERATION, and so does
        // extracting from an Any holding nothing.
        TypeCodeImplTest.fails(BAD_OPERATION.class, () -> a.extract_short());
        TypeCodeImplTest.fails(BAD_OPERATION.class, () -> orb.create_any().extract_long());
        Any other = orb.create_any();
        other.insert_long(3);
        // Same type but values 2 and 3, so equal must compare content.
        assertFalse(a.equal(other));
    }

    @Test
    public void constructedAnysRoundTrip() throws Exception {
        TypeCode point = orb.create_struct_tc("IDL:Point:1.0", "Point", new StructMember[] {
            new StructMember("x", orb.get_primitive_tc(TCKind.tk_long), null), new StructMember("name", orb.create_string_tc(0), null) });
        OutputStream out = orb.create_output_stream();
        out.write_long(3);
        out.write_string("p");
        Any a = orb.create_any();
        // read_value takes the struct members from the stream in TypeCode order, long then string,
        // and the Any's own stream gives them back in that order.
        a.read_value(out.create_input_stream(), point);
        InputStream in = wire(a).create_input_stream();
        assertEquals(3, in.read_long());
        assertEquals("p", in.read_string());

        // Bound 0 makes the sequence unbounded; on the wire the element count 2 precedes the
        // elements.
        TypeCode seq = orb.create_sequence_tc(0, point);
        out = orb.create_output_stream();
        out.write_ulong(2);
        for (int i = 0; i < 2; i++) {
            out.write_long(i);
            out.write_string("n" + i);
        }
        a.read_value(out.create_input_stream(), seq);
        in = wire(a).create_input_stream();
        assertEquals(2, in.read_ulong());

        // The writes and reads here show discriminator 7 paired with a string in the default
        // branch and discriminator 1 paired with a long.
        TypeCode union = TypeCodeImplTest.unionWithDefault(orb);
        out = orb.create_output_stream();
        out.write_long(7);
        out.write_string("default branch");
        a.read_value(out.create_input_stream(), union);
        in = wire(a).create_input_stream();
        assertEquals(7, in.read_long());
        assertEquals("default branch", in.read_string());
        out = orb.create_output_stream();
        out.write_long(1);
        out.write_long(99);
        a.read_value(out.create_input_stream(), union);
        in = wire(a).create_input_stream();
        assertEquals(1, in.read_long());
        assertEquals(99, in.read_long());

        a.insert_Object(null);
        // A null reference round-trips as null.
        assertNull(wire(a).extract_Object());
        org.omg.CORBA.Object ref = orb.string_to_object("corbaloc:iiop:1.2@127.0.0.1:1/Key");
        a.insert_Object(ref);
        // The extracted reference is a different object, so it is compared by its stringified
        // form.
        assertEquals(orb.object_to_string(ref), orb.object_to_string(wire(a).extract_Object()));

        Money m = new Money();
        a.insert_Value(m);
        // Money is only Serializable, so the value carries its instance fields, and both arrive
        // intact.
        Money back = (Money) wire(a).extract_Value();
        assertEquals(250, back.cents);
        assertEquals("EUR", back.currency);
    }

    @Test
    public void theSingletonBuildsTypeCodesAndAnysOnly() {
        // ORB.init() with no arguments returns the singleton rather than a full ORB.
        ORB singleton = ORB.init();
        assertTrue(singleton instanceof ORBSingleton);
        Any a = singleton.create_any();
        a.type(singleton.create_enum_tc("IDL:E:1.0", "E", new String[] { "A", "B" }));
        CDROutputStream out = new CDROutputStream(singleton);
        out.write_long(1);
        a.read_value(out.create_input_stream(), a.type());
        assertEquals(1, a.create_input_stream().read_long());
        // Turning a string into an object reference is refused by the singleton with NO_IMPLEMENT.
        TypeCodeImplTest.fails(NO_IMPLEMENT.class, () -> singleton.string_to_object("IOR:"));
    }
}

/*
 * Tests the CDR stream classes directly. Every primitive, string and array is read back in both
 * byte orders under GIOP 1.1 and 1.2. Repeated repository ids and values are checked as
 * indirections, and a custom-serialized object graph with cycles is checked through chunked
 * encoding. Code set negotiation is checked against encoded components, and strings are decoded in
 * the negotiated sets. All streams are built on one ORB shared by the class.
 */
package com.ibm.rmi.iiop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.rmi.CodeSetComponentInfo;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CDRStreamTest
{
    private static org.omg.CORBA.ORB orb;

    @BeforeClass
    public static void init() {
        orb = org.omg.CORBA.ORB.init(new String[0], new Properties());
    }

    @AfterClass
    public static void destroy() {
        orb.destroy();
    }

    /**
     * The reader covers only the written length, get_offset, and must use the writer's byte order
     * and GIOP version; otherwise multi-byte values and wide characters decode differently.
     */
    private static CDRInputStream reader(CDROutputStream out, boolean littleEndian, int minor) {
        CDRInputStream in = new CDRInputStream(orb, out.toByteArray(), out.get_offset(), littleEndian);
        in.setGIOPVersion((byte) 1, (byte) minor);
        return in;
    }

    @Test
    public void everyPrimitiveArrayAndStringReadsBackInBothByteOrdersAndGiopVersions() {
        byte[] octets = new byte[100];
        for (int i = 0; i < octets.length; i++) octets[i] = (byte) i;
        // Runs 0 to 3 cover big- and little-endian under minor 1, then both orders under minor 2.
        for (int run = 0; run < 4; run++) {
            boolean le = run % 2 == 1;
            int minor = 1 + run / 2;
            CDROutputStream out = new CDROutputStream(orb, 8, le);
            out.setGIOPVersion((byte) 1, (byte) minor);
            // A leading octet puts the longlong at offset 1, so the stream must pad up to 8-byte
            // alignment.
            out.write_octet((byte) -3);
            out.write_longlong(0x0102030405060708L);
            out.write_boolean(true);
            out.write_short((short) -2);
            out.write_long(-70000);
            out.write_float(1.5f);
            out.write_double(-2.25);
            out.write_char('\u00e9');
            out.write_wchar('\u20ac');
            out.write_string("h\u00e9llo");
            out.write_string("");
            out.write_wstring("\u03a9mega\u20ac");
            out.write_wstring("");
            // Only element 1 of each of these arrays is written: true, -1 and 7, which is what the
            // matching reads expect.
            out.write_boolean_array(new boolean[] { false, true }, 1, 1);
            out.write_char_array("ab".toCharArray(), 0, 2);
            out.write_wchar_array("\u4e2d\u6587".toCharArray(), 0, 2);
            out.write_octet_array(octets, 0, octets.length);
            out.write_short_array(new short[] { 1, -1 }, 1, 1);
            out.write_long_array(new int[] { 1, 7 }, 1, 1);
            out.write_longlong_array(new long[] { Long.MIN_VALUE }, 0, 1);
            out.write_float_array(new float[] { 0.5f }, 0, 1);
            out.write_double_array(new double[] { 1e300 }, 0, 1);

            CDRInputStream in = reader(out, le, minor);
            assertEquals(-3, in.read_octet());
            assertEquals(0x0102030405060708L, in.read_longlong());
            assertEquals(true, in.read_boolean());
            assertEquals(-2, in.read_short());
            assertEquals(-70000, in.read_long());
            assertEquals(1.5f, in.read_float(), 0f);
            assertEquals(-2.25, in.read_double(), 0);
            assertEquals('\u00e9', in.read_char());
            assertEquals('\u20ac', in.read_wchar());
            assertEquals("h\u00e9llo", in.read_string());
            assertEquals("", in.read_string());
            assertEquals("\u03a9mega\u20ac", in.read_wstring());
            assertEquals("", in.read_wstring());
            assertEquals(true, in.read_boolean());
            // Narrow chars fill slots 0 and 1, and wide chars fill slots 2 and 3.
            char[] chars = new char[4];
            in.read_char_array(chars, 0, 2);
            in.read_wchar_array(chars, 2, 2);
            assertEquals("ab\u4e2d\u6587", new String(chars));
            byte[] back = new byte[100];
            in.read_octet_array(back, 0, 100);
            assertArrayEquals(octets, back);
            assertEquals(-1, in.read_short());
            assertEquals(7, in.read_long());
            assertEquals(Long.MIN_VALUE, in.read_longlong());
            assertEquals(0.5f, in.read_float(), 0f);
            assertEquals(1e300, in.read_double(), 0);
            // Reaching the end shows the reader consumed exactly what was written, padding
            // included.
            assertEquals(true, in.isAtEnd());
        }
    }

    @Test
    public void repeatedRepositoryIdsAndValuesAreWrittenOnceThenAsIndirections() {
        CDROutputStream out = (CDROutputStream) orb.create_output_stream();
        String first = new String("one");
        String second = new String("two");
        out.write_value(first);
        // The second value's tag starts at the next 4-byte boundary; an offset of 13, for example,
        // gives tag 16.
        int tag = (out.get_offset() + 3) & ~3;
        out.write_value(second);
        out.write_value(first);
        byte[] bytes = out.getBuffer();
        // the second value's repository id is the indirection marker -1 and an offset back to the first id
        CDRInputStream raw = new CDRInputStream(orb, bytes, bytes.length);
        // Right after the tag, where a repository id would be, the stream holds the marker -1 and
        // a long offset. The offset is measured from its own position at tag+8 and points to the
        // first id at 4, so tag 16 gives 4-24 = -20.
        raw.setOffset(tag + 4);
        assertEquals(-1, raw.read_long());
        assertEquals(4 - (tag + 8), raw.read_long());
        CDRInputStream in = (CDRInputStream) out.create_input_stream();
        Object one = in.read_value();
        assertEquals("one", one);
        assertEquals("two", in.read_value());
        // The third write was the same object as the first, so it reads back as that very
        // instance.
        assertSame(one, in.read_value());
    }

    /**
     * writeObject appends an extra object after the default fields, so the value is
     * custom-marshalled. readObject's check fails if the reader loses its place inside the value's
     * data.
     */
    public static class Node implements java.io.Serializable
    {
        String name;
        Node next;
        Object any;

        Node(String name, Node next) {
            this.name = name;
            this.next = next;
        }

        private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
            out.defaultWriteObject();
            out.writeObject("tail");
        }

        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            in.defaultReadObject();
            assertEquals("tail", in.readObject());
        }
    }

    @Test
    public void chunkedNestedValuesEndWithTheirTagsAndSharedOnesComeBackShared() {
        // a→b→c→a forms a cycle, and c.any points at b again, so both a back-reference and a
        // shared object must be restored.
        Node c = new Node("c", null);
        Node b = new Node("b", c);
        Node a = new Node("a", b);
        c.next = a;
        c.any = b;
        b.any = "s";
        CDROutputStream out = new CDROutputStream(orb, 16, true);
        out.write_value(a);
        // A long after the value shows the reader ends exactly after the value and its end tag.
        out.write_long(6);
        CDRInputStream in = reader(out, true, 2);
        Node back = (Node) in.read_value();
        // The names of a, b and c followed by b.any give "abcs".
        assertEquals("abcs", back.name + back.next.name + back.next.next.name + back.next.any);
        assertSame(back, back.next.next.next);
        assertSame(back.next, back.next.next.any);
        assertEquals(6, in.read_long());
    }

    /**
     * Encodes a code set component body: the char native set, the count and list of conversion
     * sets, then the same three for wchar. The CodeSetComponentInfo constructor parses that body.
     */
    private static CodeSetComponentInfo component(int charNative, int[] charConv, int wcharNative, int[] wcharConv) {
        CDROutputStream out = new CDROutputStream(orb);
        out.write_ulong(charNative);
        out.write_ulong(charConv.length);
        out.write_ulong_array(charConv, 0, charConv.length);
        out.write_ulong(wcharNative);
        out.write_ulong(wcharConv.length);
        out.write_ulong_array(wcharConv, 0, wcharConv.length);
        return new CodeSetComponentInfo(out.create_input_stream());
    }

    @Test
    public void negotiationPicksByTheCorbaRulesAndAWstringReadsBackInTheNegotiatedSets() {
        int latin1 = 0x00010001, latin2 = 0x00010002, utf8 = 0x05010001, ucs2 = 0x00010100, utf16 = 0x00010109, ebcdic = 0x10020417;
        // The client's natives are latin1 for char and ucs2 for wchar, with no conversion sets.
        CodeSetComponentInfo client = new CodeSetComponentInfo(latin1, ucs2);
        int[] none = new int[0];
        // same native set
        com.ibm.CORBA.iiop.CodeSetComponentInfo.CodeSetContext c = client.negotiate(component(latin1, none, ucs2, none));
        assertEquals(latin1, c.char_data);
        assertEquals(ucs2, c.wchar_data);
        // the client converts to the server's native set
        c = client.negotiate(component(utf8, none, utf16, none));
        assertEquals(utf8, c.char_data);
        assertEquals(utf16, c.wchar_data);
        // the server converts from the client's native set
        assertEquals(latin1, client.negotiate(component(ebcdic, new int[] { latin1 }, 0, none)).char_data);
        // a conversion set both have, then the fallback; a server without wchar gets none
        c = client.negotiate(component(ebcdic, new int[] { utf8 }, 0, none));
        assertEquals(utf8, c.char_data);
        assertEquals(0, c.wchar_data);
        // With no common or convertible sets, the result falls back to utf8 and utf16.
        c = client.negotiate(component(latin2, none, 0x00010104, none));
        assertEquals(utf8, c.char_data);
        assertEquals(utf16, c.wchar_data);

        // These streams use the sets from the fallback case. The wstring holds a surrogate pair,
        // and the string holds characters outside Latin-1 that only the negotiated char set can
        // carry.
        CDROutputStream out = new CDROutputStream(orb, 0, true);
        out.setCodeSets(c.char_data, c.wchar_data);
        out.write_wstring("\ud83d\ude00 \u20ac");
        out.write_string("\u0142\u20ac");
        CDRInputStream in = reader(out, true, 2);
        in.setCodeSets(c.char_data, c.wchar_data);
        assertEquals("\ud83d\ude00 \u20ac", in.read_wstring());
        assertEquals("\u0142\u20ac", in.read_string());
    }
}

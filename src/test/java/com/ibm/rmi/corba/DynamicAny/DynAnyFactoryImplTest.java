/*
 * Exercises the DynAny factory that the ORB registers as "DynAnyFactory" on struct, exception,
 * sequence, union, enum and fixed type codes, and checks the errors for wrong types and for kinds
 * that have no DynAny form. One ORB and one factory are created before all tests and destroyed
 * after them, so every test shares them. Expected values are built by writing CDR into an output
 * stream and reading it back into an Any through any(). They are then compared with
 * DynAny.to_any() using Any.equal. struct() and union() build a new type code on each call.
 */
package com.ibm.rmi.corba.DynamicAny;

import static org.junit.Assert.*;

import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.OutputStream;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryHelper;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynAnyPackage.TypeMismatch;
import org.omg.DynamicAny.DynEnum;
import org.omg.DynamicAny.DynFixed;
import org.omg.DynamicAny.DynSequence;
import org.omg.DynamicAny.DynStruct;
import org.omg.DynamicAny.DynUnion;
import org.omg.DynamicAny.NameValuePair;

public class DynAnyFactoryImplTest
{
    /**
     * Shared by every test: created in setUp and destroyed in tearDown, so no single test may
     * destroy it.
     */
    static ORB orb;
    static DynAnyFactory factory;

    @BeforeClass
    public static void setUp() throws Exception {
        orb = ORB.init(new String[0], new Properties());
        // narrow turns the generic reference into a DynAnyFactory; if the name is not registered,
        // resolve_initial_references throws InvalidName and setUp fails.
        factory = DynAnyFactoryHelper.narrow(orb.resolve_initial_references("DynAnyFactory"));
    }

    @AfterClass
    public static void tearDown() {
        orb.destroy();
    }

    static TypeCode tc(TCKind k) {
        return orb.get_primitive_tc(k);
    }

    /**
     * read_value unmarshals the bytes already written to o as type t. Each call opens a new input
     * stream, so the same o can back several Anys, as exceptionKeepsItsRepositoryId does.
     */
    static Any any(TypeCode t, OutputStream o) {
        Any a = orb.create_any();
        a.read_value(o.create_input_stream(), t);
        return a;
    }

    /** struct S { long n; string s; L alias; } with L an alias of long. */
    static TypeCode struct() {
        TypeCode alias = orb.create_alias_tc("IDL:t/L:1.0", "L", tc(TCKind.tk_long));
        return orb.create_struct_tc("IDL:t/S:1.0", "S", new StructMember[] {
            new StructMember("n", tc(TCKind.tk_long), null),
            new StructMember("s", tc(TCKind.tk_string), null),
            new StructMember("l", alias, null) });
    }

    /**
     * Members must be written in the order struct() declares them, because read_value reads them
     * back in that order. The alias member is written as the plain long under it. For example,
     * structAny(7, "x", 9) gives n=7, s="x", l=9.
     */
    static Any structAny(int n, String s, int l) {
        OutputStream o = orb.create_output_stream();
        o.write_long(n);
        o.write_string(s);
        o.write_long(l);
        return any(struct(), o);
    }

    @Test
    public void structMembersReadChangeAndGoBack() throws Exception {
        // A new DynStruct is positioned on member 0, so get_long reads n=7 without a seek; next()
        // then moves to member 1, the string.
        DynStruct d = (DynStruct) factory.create_dyn_any(structAny(7, "x", 9));
        assertEquals(3, d.component_count());
        assertEquals("n", d.current_member_name());
        assertEquals(7, d.get_long());
        assertTrue(d.next());
        assertEquals("x", d.get_string());
        d.insert_string("changed");
        // seek(2) lands on the alias member, whose kind is reported as tk_alias rather than
        // tk_long, yet insert_long still accepts a long there.
        assertTrue(d.seek(2));
        assertEquals(TCKind.tk_alias, d.current_member_kind());
        d.insert_long(11);
        // get_members returns the pairs in member order, so m[1] is s and holds the value just
        // inserted.
        NameValuePair[] m = d.get_members();
        assertEquals("s", m[1].id);
        assertEquals("changed", m[1].value.extract_string());
        assertTrue(structAny(7, "changed", 11).equal(d.to_any()));

        // Changing a returned Any and passing the array back through set_members replaces n with
        // 1, while s and l keep their earlier values.
        m[0].value.insert_long(1);
        d.set_members(m);
        assertTrue(structAny(1, "changed", 11).equal(d.to_any()));
        // set_members checks each name against the type code, so a wrong name gives TypeMismatch.
        // An array of the wrong length (1 pair instead of 3) gives InvalidValue.
        m[0].id = "wrong";
        try {
            d.set_members(m);
            fail();
        } catch (TypeMismatch e) {
        }
        try {
            d.set_members(new NameValuePair[] { m[1] });
            fail();
        } catch (InvalidValue e) {
        }
        // The copy is independent: setting d's member 0 to 5 afterwards leaves the copy at n=1, so
        // the two no longer compare equal.
        DynAny c = d.copy();
        d.seek(0);
        d.insert_long(5);
        assertFalse(c.equal(d));
        assertTrue(structAny(1, "changed", 11).equal(c.to_any()));

        // Built from a type code alone, each member takes its zero value: 0 for both longs,
        // including the alias, and an empty string.
        DynStruct fresh = (DynStruct) factory.create_dyn_any_from_type_code(struct());
        assertTrue(structAny(0, "", 0).equal(fresh.to_any()));
    }

    @Test
    public void exceptionKeepsItsRepositoryId() throws Exception {
        TypeCode t = orb.create_exception_tc("IDL:t/E:1.0", "E",
            new StructMember[] { new StructMember("code", tc(TCKind.tk_short), null) });
        // In CDR an exception begins with its repository id string, written here before the short.
        // The DynStruct exposes only the member code, and to_any must write the id back for equal
        // to hold.
        OutputStream o = orb.create_output_stream();
        o.write_string("IDL:t/E:1.0");
        o.write_short((short) 3);
        DynStruct d = (DynStruct) factory.create_dyn_any(any(t, o));
        assertEquals(3, d.get_short());
        assertTrue(any(t, o).equal(d.to_any()));
    }

    @Test
    public void sequenceGrowsWithinItsBound() throws Exception {
        // Bound 3 means the sequence may hold up to three longs; the stream below holds the length
        // 1 followed by the single element 4.
        TypeCode t = orb.create_sequence_tc(3, tc(TCKind.tk_long));
        OutputStream o = orb.create_output_stream();
        o.write_ulong(1);
        o.write_long(4);
        DynSequence d = (DynSequence) factory.create_dyn_any(any(t, o));
        // seek(-1) leaves no current component. set_length(2) then appends a default element and
        // makes it current, so insert_long(5) fills element 1.
        d.seek(-1);
        d.set_length(2);
        d.insert_long(5);
        o = orb.create_output_stream();
        o.write_ulong(2);
        o.write_long(4);
        o.write_long(5);
        assertTrue(any(t, o).equal(d.to_any()));
        assertEquals(5, d.get_elements()[1].extract_long());
        try {
            // Length 4 exceeds the bound of 3 and gives InvalidValue. After length 0 there is no
            // current component, so current_component returns null and any insert gives
            // InvalidValue.
            d.set_length(4);
            fail();
        } catch (InvalidValue e) {
        }
        d.set_length(0);
        assertNull(d.current_component());
        try {
            d.insert_long(1);
            fail();
        } catch (InvalidValue e) {
        }
    }

    /**
     * The discriminator is a long: 1 selects a (long) and 2 selects b (string). The member
     * labelled with the octet 0 is the default branch, c (short).
     */
    static TypeCode union() {
        Any one = orb.create_any();
        one.insert_long(1);
        Any two = orb.create_any();
        two.insert_long(2);
        Any def = orb.create_any();
        def.insert_octet((byte) 0);
        return orb.create_union_tc("IDL:t/U:1.0", "U", tc(TCKind.tk_long), new UnionMember[] {
            new UnionMember("a", one, tc(TCKind.tk_long), null),
            new UnionMember("b", two, tc(TCKind.tk_string), null),
            new UnionMember("c", def, tc(TCKind.tk_short), null) });
    }

    @Test
    public void unionSwitchesBranch() throws Exception {
        // A union built from its type code alone starts with member a active.
        DynUnion d = (DynUnion) factory.create_dyn_any_from_type_code(union());
        assertEquals("a", d.member_name());
        DynAny disc = factory.create_dyn_any_from_type_code(tc(TCKind.tk_long));
        disc.insert_long(2);
        // Setting the discriminator to 2 switches the active member to b, and member() returns
        // that string member for insert_string to fill.
        d.set_discriminator(disc);
        assertEquals("b", d.member_name());
        assertEquals(TCKind.tk_string, d.member_kind());
        d.member().insert_string("hi");
        OutputStream o = orb.create_output_stream();
        o.write_long(2);
        o.write_string("hi");
        assertTrue(any(union(), o).equal(d.to_any()));

        // rewind puts the position on the discriminator, so insert_long(1) changes the
        // discriminator itself and switches back to a. component_count 2 counts the discriminator
        // plus the active member.
        d.rewind();
        d.insert_long(1);
        assertEquals("a", d.member_name());
        assertEquals(2, d.component_count());
        // set_to_default_member activates c with a discriminator value that no explicit label
        // uses, hence neither 1 nor 2. Because this union has a default branch,
        // set_to_no_active_member gives TypeMismatch, and a short discriminator does not match the
        // long switch type.
        d.set_to_default_member();
        assertEquals("c", d.member_name());
        int v = d.get_discriminator().get_long();
        assertTrue(v != 1 && v != 2);
        try {
            d.set_to_no_active_member();
            fail();
        } catch (TypeMismatch e) {
        }
        try {
            d.set_discriminator(factory.create_dyn_any_from_type_code(tc(TCKind.tk_short)));
            fail();
        } catch (TypeMismatch e) {
        }
    }

    @Test
    public void enumSetAsString() throws Exception {
        // Ordinals follow declaration order: RED 0, GREEN 1, BLUE 2. A new DynEnum starts at
        // ordinal 0, which is why it reads RED.
        TypeCode t = orb.create_enum_tc("IDL:t/C:1.0", "C", new String[] { "RED", "GREEN", "BLUE" });
        DynEnum d = (DynEnum) factory.create_dyn_any_from_type_code(t);
        assertEquals("RED", d.get_as_string());
        d.set_as_string("BLUE");
        assertEquals(2, d.get_as_ulong());
        // An enum is marshalled as its ordinal in an unsigned long, so reading the Any's stream
        // gives 2 for BLUE.
        assertEquals(2, d.to_any().create_input_stream().read_ulong());
        // An unknown name and an ordinal outside 0..2 both give InvalidValue. An enum has no
        // components, so current_component gives TypeMismatch.
        try {
            d.set_as_string("PINK");
            fail();
        } catch (InvalidValue e) {
        }
        try {
            d.set_as_ulong(3);
            fail();
        } catch (InvalidValue e) {
        }
        try {
            d.current_component();
            fail();
        } catch (TypeMismatch e) {
        }
    }

    @Test
    public void fixedTruncatesWithinItsDigits() throws Exception {
        // fixed<5,2> holds five digits, two of them after the point, so at most three before it.
        DynFixed d = (DynFixed) factory.create_dyn_any_from_type_code(orb.create_fixed_tc((short) 5, (short) 2));
        // set_value returns false when it has to drop fraction digits: 123.456 keeps 123.45, cut
        // off rather than rounded. -1.5d fits exactly, so the call returns true, and the trailing
        // d is accepted as the fixed literal suffix.
        assertFalse(d.set_value("123.456"));
        assertEquals("123.45", d.get_value());
        assertTrue(d.set_value("-1.5d"));
        OutputStream o = orb.create_output_stream();
        // The marshalled bytes are compared with the expected encoding. The cast relies on the
        // ORB's output stream being a CDROutputStream.
        d.to_any().write_value(o);
        assertArrayEquals(new byte[] {0, 0x15, 0x0D}, ((com.ibm.rmi.iiop.CDROutputStream) o).toByteArray());
        // Reading the value back gives it the full scale of two digits, so -1.5 comes back as
        // -1.50.
        assertEquals("-1.50", ((DynFixed) factory.create_dyn_any(d.to_any())).get_value());
        // 1234 needs four integer digits where three are allowed, giving InvalidValue. An exponent
        // is not fixed-point syntax, giving TypeMismatch.
        try {
            d.set_value("1234");
            fail();
        } catch (InvalidValue e) {
        }
        try {
            d.set_value("1e3");
            fail();
        } catch (TypeMismatch e) {
        }
    }

    @Test
    public void wrongTypeGivesTypeMismatch() throws Exception {
        // On a long DynAny, any insert or get of another type gives TypeMismatch.
        DynAny d = factory.create_dyn_any_from_type_code(tc(TCKind.tk_long));
        try {
            d.insert_string("x");
            fail();
        } catch (TypeMismatch e) {
        }
        try {
            d.get_short();
            fail();
        } catch (TypeMismatch e) {
        }
        // Member 0 is a long, so the first insert succeeds. After next() the current member is the
        // string, so only the second insert_long throws.
        DynAny s = factory.create_dyn_any_from_type_code(struct());
        try {
            s.insert_long(1);
            s.next();
            s.insert_long(1);
            fail();
        } catch (TypeMismatch e) {
        }
        // assign and from_any need a type code equivalent to the DynAny's own: a long into a
        // struct fails, and so does a short Any into a long DynAny.
        try {
            s.assign(d);
            fail();
        } catch (TypeMismatch e) {
        }
        Any a = orb.create_any();
        a.insert_short((short) 1);
        try {
            d.from_any(a);
            fail();
        } catch (TypeMismatch e) {
        }
    }

    @Test
    public void typeCodeWithoutKindGivesInconsistentTypeCode() throws Exception {
        // The Principal, native and abstract interface kinds have no DynAny form, so each must
        // give InconsistentTypeCode. The kind name passed to fail() shows which one did not throw.
        for (TypeCode t : new TypeCode[] { tc(TCKind.tk_Principal), orb.create_native_tc("IDL:t/N:1.0", "N"),
                orb.create_abstract_interface_tc("IDL:t/A:1.0", "A") }) {
            try {
                factory.create_dyn_any_from_type_code(t);
                fail(t.kind().toString());
            } catch (InconsistentTypeCode e) {
            }
        }
    }
}

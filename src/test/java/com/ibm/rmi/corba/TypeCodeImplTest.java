/*
 * Tests the ORB's TypeCode support: round trips of primitive and constructed kinds through CDR
 * streams, including recursive, value and repeated types. It also checks the difference between
 * equal and equivalent, including for compact type codes, and the BadKind, Bounds, BAD_PARAM and
 * BAD_TYPECODE errors raised when an accessor doesn't fit the kind or index. All tests share one
 * ORB created before the class and destroyed after it.
 */
package com.ibm.rmi.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rmi.iiop.CDRInputStream;
import com.ibm.rmi.iiop.CDROutputStream;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.PRIVATE_MEMBER;
import org.omg.CORBA.PUBLIC_MEMBER;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.VM_NONE;
import org.omg.CORBA.ValueMember;

public class TypeCodeImplTest
{
    private static ORB orb;

    @BeforeClass
    public static void init() {
        orb = ORB.init(new String[0], new Properties());
    }

    @AfterClass
    public static void destroy() {
        orb.destroy();
    }

    /**
     * A long goes first so the TypeCode doesn't begin at the stream's start. The reader has to
     * skip that long before read_TypeCode.
     */
    private static TypeCode marshal(TypeCode tc) {
        CDROutputStream out = (CDROutputStream) orb.create_output_stream();
        out.write_long(1);
        out.write_TypeCode(tc);
        CDRInputStream in = (CDRInputStream) out.create_input_stream();
        in.read_long();
        return in.read_TypeCode();
    }

    static TypeCode prim(TCKind k) {
        return orb.get_primitive_tc(k);
    }

    /**
     * The discriminator is a long. Member "a" is labelled 1, and member "b" carries the octet 0
     * label that marks the default member, so default_index is 1.
     */
    static TypeCode unionWithDefault(ORB orb) {
        Any one = orb.create_any();
        one.insert_long(1);
        Any deflt = orb.create_any();
        deflt.insert_octet((byte) 0);
        return orb.create_union_tc("IDL:U:1.0", "U", orb.get_primitive_tc(TCKind.tk_long), new UnionMember[] {
            new UnionMember("a", one, orb.get_primitive_tc(TCKind.tk_long), null),
            new UnionMember("b", deflt, orb.create_string_tc(0), null) });
    }

    @Test
    public void everyKindComparesEqualAfterMarshalling() throws Exception {
        TypeCode point = orb.create_struct_tc("IDL:Point:1.0", "Point", new StructMember[] {
            new StructMember("x", prim(TCKind.tk_double), null), new StructMember("y", prim(TCKind.tk_double), null) });
        // "next" is a sequence whose element is a recursive reference to the List id, making the
        // struct contain itself.
        TypeCode list = orb.create_struct_tc("IDL:List:1.0", "List", new StructMember[] {
            new StructMember("v", prim(TCKind.tk_long), null),
            new StructMember("next", orb.create_sequence_tc(1, orb.create_recursive_tc("IDL:List:1.0")), null) });
        // create_recursive_sequence_tc with offset 1 points the sequence at the enclosing Tree
        // struct.
        TypeCode tree = orb.create_struct_tc("IDL:Tree:1.0", "Tree", new StructMember[] {
            new StructMember("kids", orb.create_recursive_sequence_tc(0, 1), null) });
        // Node is a value type with a public member that refers back to Node and a private long
        // member, which later checks member visibility.
        TypeCode node = orb.create_value_tc("IDL:Node:1.0", "Node", VM_NONE.value, null, new ValueMember[] {
            new ValueMember("next", "IDL:Node:1.0", "IDL:Node:1.0", "1.0", orb.create_recursive_tc("IDL:Node:1.0"), null, PUBLIC_MEMBER.value),
            new ValueMember("n", "", "IDL:Node:1.0", "1.0", prim(TCKind.tk_long), null, PRIVATE_MEMBER.value) });
        TypeCode[] all = new TypeCode[] {
            orb.create_interface_tc("IDL:I:1.0", "I"), point, unionWithDefault(orb),
            orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "A", "B" }), orb.create_string_tc(5), orb.create_wstring_tc(0),
            orb.create_sequence_tc(0, point), orb.create_array_tc(3, prim(TCKind.tk_short)),
            orb.create_alias_tc("IDL:A:1.0", "A", point), orb.create_exception_tc("IDL:X:1.0", "X", new StructMember[0]),
            orb.create_fixed_tc((short) 5, (short) 2), node, orb.create_value_box_tc("IDL:B:1.0", "B", prim(TCKind.tk_long)),
            orb.create_native_tc("IDL:N:1.0", "N"), orb.create_abstract_interface_tc("IDL:AI:1.0", "AI"), list, tree };
        // Kinds 14 to 22 are the constructed kinds, objref through except, which get_primitive_tc
        // rejects. Every other kind from 0 to 26 is checked as a primitive.
        for (int k = 0; k < 27; k++) {
            if (k > 13 && k < 23) continue;
            TypeCode simple = prim(TCKind.from_int(k));
            assertTrue("kind " + k, simple.equal(marshal(simple)));
        }
        for (int i = 0; i < all.length; i++) {
            TypeCode back = marshal(all[i]);
            // Equality is asserted both ways, so neither side's equal can hide a difference.
            assertTrue("kind " + all[i].kind().value(), all[i].equal(back) && back.equal(all[i]));
        }
        // recursion comes back as a cycle, a repeated type as the same object
        TypeCode listBack = marshal(list);
        // Member 1 is the sequence; its content type is the decoded List object itself.
        assertSame(listBack, listBack.member_type(1).content_type());
        TypeCode nodeBack = marshal(node);
        assertSame(nodeBack, nodeBack.member_type(0));
        assertEquals(PRIVATE_MEMBER.value, nodeBack.member_visibility(1));
        TypeCode pair = marshal(orb.create_struct_tc("IDL:Pair:1.0", "Pair", new StructMember[] {
            new StructMember("a", point, null), new StructMember("b", point, null) }));
        assertSame(pair.member_type(0), pair.member_type(1));
        assertFalse(point.equal(list));
        assertFalse(list.equal(tree));
    }

    @Test
    public void equivalentSeesThroughAliasesAndNamesButEqualDoesNot() throws Exception {
        // The empty repository ids make equivalent compare structure. The names S/T and a/b
        // differ, and the alias around long in s2 is stripped by equivalent.
        TypeCode s1 = orb.create_struct_tc("", "S", new StructMember[] { new StructMember("a", prim(TCKind.tk_long), null) });
        TypeCode s2 = orb.create_struct_tc("", "T", new StructMember[] {
            new StructMember("b", orb.create_alias_tc("IDL:L:1.0", "L", prim(TCKind.tk_long)), null) });
        TypeCode aliased = orb.create_alias_tc("IDL:S:1.0", "SA", s1);
        assertTrue(s1.equivalent(s2));
        assertTrue(aliased.equivalent(s2));
        assertFalse(s1.equal(s2));
        assertFalse(aliased.equal(s1));
        // Different repository ids make the interfaces non-equivalent even though their names
        // match.
        assertFalse(orb.create_interface_tc("IDL:I:1.0", "I").equivalent(orb.create_interface_tc("IDL:J:1.0", "I")));
        // The compact form drops the names and member names, which equivalent ignores and equal
        // does not.
        TypeCode compact = unionWithDefault(orb).get_compact_typecode();
        assertEquals("", compact.name());
        assertEquals("", compact.member_name(1));
        assertTrue(compact.equivalent(unionWithDefault(orb)));
        assertFalse(compact.equal(unionWithDefault(orb)));
    }

    interface Op
    {
        void run() throws Exception;
    }

    /**
     * Passes only if op throws an exception of the given type. Any other exception fails with its
     * toString, and no exception at all fails with "no" and the type name.
     */
    static void fails(Class<?> type, Op op) {
        try {
            op.run();
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
            return;
        }
        fail("no " + type.getName());
    }

    @Test
    public void operationsCheckKindAndBounds() throws Exception {
        TypeCode union = unionWithDefault(orb);
        assertEquals(1, union.default_index());
        // The default member's label reads back as octet 0, and member 0's label reads back as the
        // long 1.
        assertEquals(0, union.member_label(1).extract_octet());
        assertEquals(1, union.member_label(0).extract_long());
        assertEquals(TCKind._tk_long, union.discriminator_type().kind().value());
        fails(Bounds.class, () -> union.member_name(2));
        fails(BadKind.class, () -> prim(TCKind.tk_long).member_count());
        // An alias does not forward member_count to the union it names, so BadKind is raised.
        fails(BadKind.class, () -> orb.create_alias_tc("IDL:A:1.0", "A", union).member_count());
        fails(BadKind.class, () -> prim(TCKind.tk_long).id());
        fails(BadKind.class, () -> orb.create_enum_tc("IDL:E:1.0", "E", new String[] { "A" }).member_type(0));
        fails(BadKind.class, () -> union.length());
        fails(BAD_PARAM.class, () -> orb.get_primitive_tc(TCKind.tk_struct));
        // A recursive TypeCode never placed inside the type it names still reports its id, but
        // kind throws BAD_TYPECODE.
        TypeCode dangling = orb.create_recursive_tc("IDL:Nowhere:1.0");
        assertEquals("IDL:Nowhere:1.0", dangling.id());
        fails(BAD_TYPECODE.class, () -> dangling.kind());
    }
}

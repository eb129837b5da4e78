package com.ibm.rmi.corba;

import com.ibm.rmi.iiop.CDRInputStream;
import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;

public class TypeCodeImpl extends TypeCode
{
    public TypeCodeImpl(int kind) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, StructMember[] members) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, TypeCode discriminatorType, UnionMember[] members) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, String[] members) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, TypeCode contentType) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, int bound) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, int bound, TypeCode elementType) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, int bound, int offset) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, short digits, short scale) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, int kind, String id, String name, short typeModifier, TypeCode concreteBase, ValueMember[] members) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public TypeCodeImpl(ORB orb, String id) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.TypeCodeImpl");
    }

    public static TypeCode get_primitive_tc(TCKind kind) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.get_primitive_tc");
    }

    public static TypeCodeImpl readTypeCode(CDRInputStream in, Object context) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.readTypeCode");
    }

    public boolean equal(TypeCode tc) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.equal");
    }

    public boolean equivalent(TypeCode tc) {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.equivalent");
    }

    public TypeCode get_compact_typecode() {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.get_compact_typecode");
    }

    public TCKind kind() {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.kind");
    }

    public String id() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.id");
    }

    public String name() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.name");
    }

    public int member_count() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.member_count");
    }

    public String member_name(int index) throws BadKind, Bounds {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.member_name");
    }

    public TypeCode member_type(int index) throws BadKind, Bounds {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.member_type");
    }

    public Any member_label(int index) throws BadKind, Bounds {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.member_label");
    }

    public TypeCode discriminator_type() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.discriminator_type");
    }

    public int default_index() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.default_index");
    }

    public int length() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.length");
    }

    public TypeCode content_type() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.content_type");
    }

    public short fixed_digits() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.fixed_digits");
    }

    public short fixed_scale() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.fixed_scale");
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.member_visibility");
    }

    public short type_modifier() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.type_modifier");
    }

    public TypeCode concrete_base_type() throws BadKind {
        throw new NO_IMPLEMENT("GAP TypeCodeImpl.concrete_base_type");
    }
}

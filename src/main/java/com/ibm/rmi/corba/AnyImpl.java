package com.ibm.rmi.corba;

import java.io.Serializable;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class AnyImpl extends Any
{
    public AnyImpl(ORB orb) {
        throw new NO_IMPLEMENT("GAP AnyImpl.AnyImpl");
    }

    public boolean equal(Any a) {
        throw new NO_IMPLEMENT("GAP AnyImpl.equal");
    }

    public TypeCode type() {
        throw new NO_IMPLEMENT("GAP AnyImpl.type");
    }

    public void type(TypeCode t) {
        throw new NO_IMPLEMENT("GAP AnyImpl.type");
    }

    public void read_value(InputStream is, TypeCode t) throws MARSHAL {
        throw new NO_IMPLEMENT("GAP AnyImpl.read_value");
    }

    public void write_value(OutputStream os) {
        throw new NO_IMPLEMENT("GAP AnyImpl.write_value");
    }

    public OutputStream create_output_stream() {
        throw new NO_IMPLEMENT("GAP AnyImpl.create_output_stream");
    }

    public InputStream create_input_stream() {
        throw new NO_IMPLEMENT("GAP AnyImpl.create_input_stream");
    }

    public short extract_short() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_short");
    }

    public void insert_short(short s) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_short");
    }

    public int extract_long() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_long");
    }

    public void insert_long(int l) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_long");
    }

    public long extract_longlong() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_longlong");
    }

    public void insert_longlong(long l) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_longlong");
    }

    public short extract_ushort() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_ushort");
    }

    public void insert_ushort(short s) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_ushort");
    }

    public int extract_ulong() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_ulong");
    }

    public void insert_ulong(int l) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_ulong");
    }

    public long extract_ulonglong() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_ulonglong");
    }

    public void insert_ulonglong(long l) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_ulonglong");
    }

    public float extract_float() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_float");
    }

    public void insert_float(float f) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_float");
    }

    public double extract_double() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_double");
    }

    public void insert_double(double d) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_double");
    }

    public boolean extract_boolean() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_boolean");
    }

    public void insert_boolean(boolean b) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_boolean");
    }

    public char extract_char() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_char");
    }

    public void insert_char(char c) throws DATA_CONVERSION {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_char");
    }

    public char extract_wchar() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_wchar");
    }

    public void insert_wchar(char c) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_wchar");
    }

    public byte extract_octet() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_octet");
    }

    public void insert_octet(byte b) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_octet");
    }

    public Any extract_any() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_any");
    }

    public void insert_any(Any a) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_any");
    }

    public org.omg.CORBA.Object extract_Object() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_Object");
    }

    public void insert_Object(org.omg.CORBA.Object o) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_Object");
    }

    public void insert_Object(org.omg.CORBA.Object o, TypeCode t) throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_Object");
    }

    public Serializable extract_Value() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_Value");
    }

    public void insert_Value(Serializable v) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_Value");
    }

    public void insert_Value(Serializable v, TypeCode t) throws MARSHAL {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_Value");
    }

    public String extract_string() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_string");
    }

    public void insert_string(String s) throws DATA_CONVERSION, MARSHAL {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_string");
    }

    public String extract_wstring() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_wstring");
    }

    public void insert_wstring(String s) throws MARSHAL {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_wstring");
    }

    public TypeCode extract_TypeCode() throws BAD_OPERATION {
        throw new NO_IMPLEMENT("GAP AnyImpl.extract_TypeCode");
    }

    public void insert_TypeCode(TypeCode t) {
        throw new NO_IMPLEMENT("GAP AnyImpl.insert_TypeCode");
    }
}

package com.ibm.rmi.iiop;

import com.ibm.rmi.util.buffer.ByteBuffer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;

public class CDROutputStream extends com.ibm.CORBA.iiop.CDROutputStream
{
    public InputStream create_input_stream() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.create_input_stream");
    }

    public void write_boolean(boolean value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_boolean");
    }

    public void write_char(char value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_char");
    }

    public void write_wchar(char value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_wchar");
    }

    public void write_octet(byte value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_octet");
    }

    public void write_short(short value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_short");
    }

    public void write_ushort(short value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_ushort");
    }

    public void write_long(int value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_long");
    }

    public void write_ulong(int value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_ulong");
    }

    public void write_longlong(long value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_longlong");
    }

    public void write_ulonglong(long value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_ulonglong");
    }

    public void write_float(float value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_float");
    }

    public void write_double(double value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_double");
    }

    public void write_boolean_array(boolean[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_boolean_array");
    }

    public void write_char_array(char[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_char_array");
    }

    public void write_wchar_array(char[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_wchar_array");
    }

    public void write_octet_array(byte[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_octet_array");
    }

    public void write_short_array(short[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_short_array");
    }

    public void write_ushort_array(short[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_ushort_array");
    }

    public void write_long_array(int[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_long_array");
    }

    public void write_ulong_array(int[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_ulong_array");
    }

    public void write_longlong_array(long[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_longlong_array");
    }

    public void write_ulonglong_array(long[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_ulonglong_array");
    }

    public void write_float_array(float[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_float_array");
    }

    public void write_double_array(double[] value, int offset, int length) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_double_array");
    }

    public void write_string(String value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_string");
    }

    public void write_wstring(String value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_wstring");
    }

    public void write_Object(org.omg.CORBA.Object value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_Object");
    }

    public void write_TypeCode(TypeCode value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_TypeCode");
    }

    public void write_any(Any value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_any");
    }

    public void write(int b) throws IOException {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write");
    }

    public void putEndian() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.putEndian");
    }

    public byte[] toByteArray() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.toByteArray");
    }

    public void writeTo(OutputStream out) throws IOException {
        throw new NO_IMPLEMENT("GAP CDROutputStream.writeTo");
    }

    public void releaseBuffer() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.releaseBuffer");
    }

    public byte[] getBuffer() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.getBuffer");
    }

    public int get_offset() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.get_offset");
    }

    public Object fast_writeAnyOpt(Object obj) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.fast_writeAnyOpt");
    }

    public Object fast_write_abstract_interface(Object obj) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.fast_write_abstract_interface");
    }

    public Object fast_write_value(Serializable value) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.fast_write_value");
    }

    public void post_fast_write_value(boolean prevMustChunk) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.post_fast_write_value");
    }

    public Object getCurrentObject() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.getCurrentObject");
    }

    public boolean getPrevMustChunk() {
        throw new NO_IMPLEMENT("GAP CDROutputStream.getPrevMustChunk");
    }

    public ByteBuffer.Position write_boolean(boolean value, boolean getPosition) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_boolean");
    }

    public void write_boolean(boolean value, ByteBuffer.Position position) {
        throw new NO_IMPLEMENT("GAP CDROutputStream.write_boolean");
    }
}

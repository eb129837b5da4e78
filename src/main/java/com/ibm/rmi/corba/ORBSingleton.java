/*
 * Serves IDL helpers that need TypeCodes and Anys without a full ORB: each create method builds a
 * TypeCodeImpl with this singleton as its factory. A table keyed by repository id keeps the codes
 * passed to setTypeCode for later getTypeCode lookups. Initialization parameters are ignored, and
 * the overridden request, reference, list and stream operations all throw NO_IMPLEMENT built by
 * notHere.
 */
package com.ibm.rmi.corba;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Properties;
import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.OutputStream;

/** The ORB that ORB.init() gives IDL helpers: it builds TypeCodes and Anys; anything else is NO_IMPLEMENT. */
public class ORBSingleton extends org.omg.CORBA_2_3.ORB implements TypeCodeFactory
{
    /**
     * Maps a repository id to a TypeCodeImpl. Because it is a Hashtable, a second setTypeCode for
     * an id replaces the first, and a null id or code throws NullPointerException.
     */
    private final Hashtable typeCodes = new Hashtable();

    private static NO_IMPLEMENT notHere(String operation) {
        // The minor code is passed through unchanged, and the status reports the operation as not
        // completed.
        return new NO_IMPLEMENT(operation + " is not offered by the ORB singleton", 1229125927, CompletionStatus.COMPLETED_NO);
    }

    /**
     * This is empty, so arguments and properties given to ORB.init have no effect on the
     * singleton.
     */
    protected void set_parameters(String[] args, Properties props) {
    }

    protected void set_parameters(Applet app, Properties props) {
    }

    public void setTypeCode(String id, TypeCodeImpl code) {
        typeCodes.put(id, code);
    }

    public TypeCodeImpl getTypeCode(String id) {
        // Returns null when no code was stored for the id.
        return (TypeCodeImpl) typeCodes.get(id);
    }

    public TypeCode get_primitive_tc(TCKind kind) {
        // Delegates to the static TypeCodeImpl lookup rather than building a code with this
        // factory.
        return TypeCodeImpl.get_primitive_tc(kind);
    }

    /**
     * Each create method passes the TCKind value matching its name, so the same constructor shape
     * builds different kinds; struct and exception codes differ only in that kind.
     */
    public TypeCode create_struct_tc(String id, String name, StructMember[] members) {
        return new TypeCodeImpl(this, TCKind._tk_struct, id, name, members);
    }

    public TypeCode create_union_tc(String id, String name, TypeCode discriminator_type, UnionMember[] members) {
        return new TypeCodeImpl(this, TCKind._tk_union, id, name, discriminator_type, members);
    }

    public TypeCode create_enum_tc(String id, String name, String[] members) {
        return new TypeCodeImpl(this, TCKind._tk_enum, id, name, members);
    }

    public TypeCode create_alias_tc(String id, String name, TypeCode original_type) {
        return new TypeCodeImpl(this, TCKind._tk_alias, id, name, original_type);
    }

    public TypeCode create_exception_tc(String id, String name, StructMember[] members) {
        return new TypeCodeImpl(this, TCKind._tk_except, id, name, members);
    }

    public TypeCode create_interface_tc(String id, String name) {
        return new TypeCodeImpl(this, TCKind._tk_objref, id, name);
    }

    public TypeCode create_string_tc(int bound) {
        return new TypeCodeImpl(this, TCKind._tk_string, bound);
    }

    public TypeCode create_wstring_tc(int bound) {
        return new TypeCodeImpl(this, TCKind._tk_wstring, bound);
    }

    public TypeCode create_sequence_tc(int bound, TypeCode element_type) {
        return new TypeCodeImpl(this, TCKind._tk_sequence, bound, element_type);
    }

    public TypeCode create_recursive_sequence_tc(int bound, int offset) {
        // Unlike create_sequence_tc, the second int is an offset to an enclosing code rather than
        // an element type, so this sequence's elements refer back to a containing type.
        return new TypeCodeImpl(this, TCKind._tk_sequence, bound, offset);
    }

    public TypeCode create_array_tc(int length, TypeCode element_type) {
        // It uses the same constructor shape as sequences; the kind alone separates a fixed-length
        // array from a bounded sequence.
        return new TypeCodeImpl(this, TCKind._tk_array, length, element_type);
    }

    public TypeCode create_native_tc(String id, String name) {
        return new TypeCodeImpl(this, TCKind._tk_native, id, name);
    }

    public TypeCode create_abstract_interface_tc(String id, String name) {
        return new TypeCodeImpl(this, TCKind._tk_abstract_interface, id, name);
    }

    public TypeCode create_fixed_tc(short digits, short scale) {
        return new TypeCodeImpl(this, TCKind._tk_fixed, digits, scale);
    }

    public TypeCode create_value_tc(String id, String name, short type_modifier, TypeCode concrete_base, ValueMember[] members) {
        // A missing concrete base becomes the tk_null primitive code, which DynValueImpl.collect
        // treats as the end of the base chain; a value with no base therefore gets tk_null, not
        // null.
        return new TypeCodeImpl(this, TCKind._tk_value, id, name, type_modifier,
            concrete_base == null ? TypeCodeImpl.get_primitive_tc(TCKind.tk_null) : concrete_base, members);
    }

    public TypeCode create_recursive_tc(String id) {
        // Only the id is recorded; under CORBA rules such a code names, by id, an enclosing type
        // that is still being built.
        return new TypeCodeImpl(this, id);
    }

    public TypeCode create_value_box_tc(String id, String name, TypeCode boxed_type) {
        return new TypeCodeImpl(this, TCKind._tk_value_box, id, name, boxed_type);
    }

    public Any create_any() {
        // Each call gives a new AnyImpl bound to this singleton.
        return new AnyImpl(this);
    }

    public String[] list_initial_services() {
        throw notHere("list_initial_services");
    }

    public org.omg.CORBA.Object resolve_initial_references(String object_name) {
        throw notHere("resolve_initial_references");
    }

    public String object_to_string(org.omg.CORBA.Object obj) {
        throw notHere("object_to_string");
    }

    public org.omg.CORBA.Object string_to_object(String str) {
        throw notHere("string_to_object");
    }

    public NVList create_list(int count) {
        throw notHere("create_list");
    }

    public NamedValue create_named_value(String s, Any any, int flags) {
        throw notHere("create_named_value");
    }

    public ExceptionList create_exception_list() {
        throw notHere("create_exception_list");
    }

    public ContextList create_context_list() {
        throw notHere("create_context_list");
    }

    public Context get_default_context() {
        throw notHere("get_default_context");
    }

    public Environment create_environment() {
        throw notHere("create_environment");
    }

    public OutputStream create_output_stream() {
        throw notHere("create_output_stream");
    }

    public void send_multiple_requests_oneway(Request[] req) {
        throw notHere("send_multiple_requests_oneway");
    }

    public void send_multiple_requests_deferred(Request[] req) {
        throw notHere("send_multiple_requests_deferred");
    }

    public boolean poll_next_response() {
        throw notHere("poll_next_response");
    }

    public Request get_next_response() {
        throw notHere("get_next_response");
    }
}

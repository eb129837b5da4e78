package com.ibm.rmi.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.WrongTransaction;

public class RequestImpl extends Request
{
    public org.omg.CORBA.Object target() {
        throw new NO_IMPLEMENT("GAP RequestImpl.target");
    }

    public String operation() {
        throw new NO_IMPLEMENT("GAP RequestImpl.operation");
    }

    public NVList arguments() {
        throw new NO_IMPLEMENT("GAP RequestImpl.arguments");
    }

    public NamedValue result() {
        throw new NO_IMPLEMENT("GAP RequestImpl.result");
    }

    public Environment env() {
        throw new NO_IMPLEMENT("GAP RequestImpl.env");
    }

    public ExceptionList exceptions() {
        throw new NO_IMPLEMENT("GAP RequestImpl.exceptions");
    }

    public ContextList contexts() {
        throw new NO_IMPLEMENT("GAP RequestImpl.contexts");
    }

    public Context ctx() {
        throw new NO_IMPLEMENT("GAP RequestImpl.ctx");
    }

    public void ctx(Context c) {
        throw new NO_IMPLEMENT("GAP RequestImpl.ctx");
    }

    public Any add_in_arg() {
        throw new NO_IMPLEMENT("GAP RequestImpl.add_in_arg");
    }

    public Any add_named_in_arg(String name) {
        throw new NO_IMPLEMENT("GAP RequestImpl.add_named_in_arg");
    }

    public Any add_inout_arg() {
        throw new NO_IMPLEMENT("GAP RequestImpl.add_inout_arg");
    }

    public Any add_named_inout_arg(String name) {
        throw new NO_IMPLEMENT("GAP RequestImpl.add_named_inout_arg");
    }

    public Any add_out_arg() {
        throw new NO_IMPLEMENT("GAP RequestImpl.add_out_arg");
    }

    public Any add_named_out_arg(String name) {
        throw new NO_IMPLEMENT("GAP RequestImpl.add_named_out_arg");
    }

    public void set_return_type(TypeCode tc) {
        throw new NO_IMPLEMENT("GAP RequestImpl.set_return_type");
    }

    public Any return_value() {
        throw new NO_IMPLEMENT("GAP RequestImpl.return_value");
    }

    public void invoke() {
        throw new NO_IMPLEMENT("GAP RequestImpl.invoke");
    }

    public void send_oneway() {
        throw new NO_IMPLEMENT("GAP RequestImpl.send_oneway");
    }

    public void send_deferred() {
        throw new NO_IMPLEMENT("GAP RequestImpl.send_deferred");
    }

    public boolean poll_response() {
        throw new NO_IMPLEMENT("GAP RequestImpl.poll_response");
    }

    public void get_response() throws WrongTransaction {
        throw new NO_IMPLEMENT("GAP RequestImpl.get_response");
    }
}

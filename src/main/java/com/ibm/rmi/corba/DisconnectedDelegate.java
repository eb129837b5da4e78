/*
 * Acts as the delegate of a stub whose object is gone. Calls that would reach the object throw a
 * new OBJECT_NOT_EXIST with completion NO. duplicate, release, non_existent, is_equivalent and
 * hash answer locally without error.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Request;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The delegate of a stub whose object has been disconnected or unexported:
 * the object no longer exists, so every operation but non_existent raises
 * OBJECT_NOT_EXIST.
 */
public class DisconnectedDelegate extends org.omg.CORBA_2_3.portable.Delegate
{
    /**
     * A new exception for each call, so each one carries its own stack trace.
     */
    private OBJECT_NOT_EXIST notExist() {
        return new OBJECT_NOT_EXIST("Object has been disconnected", 1229126690, CompletionStatus.COMPLETED_NO);
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self) {
        throw notExist();
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self) {
        return self;
    }

    public void release(org.omg.CORBA.Object self) {
    }

    public boolean is_a(org.omg.CORBA.Object self, String repositoryId) {
        throw notExist();
    }

    public boolean non_existent(org.omg.CORBA.Object self) {
        return true;
    }

    public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other) {
        // Only the very same reference counts as equivalent.
        return self == other;
    }

    public int hash(org.omg.CORBA.Object self, int max) {
        // E.g. an identity hash of 10 with max 3 gives 10 % 4 = 2.
        return System.identityHashCode(self) % (max + 1);
    }

    public Request request(org.omg.CORBA.Object self, String operation) {
        throw notExist();
    }

    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation, NVList args, NamedValue result) {
        throw notExist();
    }

    public Request create_request(org.omg.CORBA.Object self, Context ctx, String operation, NVList args, NamedValue result, ExceptionList exclist, ContextList ctxlist) {
        throw notExist();
    }

    public OutputStream request(org.omg.CORBA.Object self, String operation, boolean responseExpected) {
        throw notExist();
    }

    public InputStream invoke(org.omg.CORBA.Object self, OutputStream out) {
        throw notExist();
    }
}

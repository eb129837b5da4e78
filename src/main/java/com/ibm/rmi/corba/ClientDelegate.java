package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ClientRequest;
import com.ibm.CORBA.iiop.ClientResponse;
import com.ibm.CORBA.iiop.Delegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public abstract class ClientDelegate extends Delegate
{
    protected ORB orb;
    protected IOR ior;
    protected IOR locatedIOR;
    public void setOrb(ORB orb) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.setOrb");
    }

    public IOR marshal() {
        throw new NO_IMPLEMENT("GAP ClientDelegate.marshal");
    }

    public void unmarshal(IOR ior) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.unmarshal");
    }

    public boolean is_a_byRepid(org.omg.CORBA.Object target, String repId) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.is_a_byRepid");
    }

    public boolean is_a_byServer(org.omg.CORBA.Object target, String repId) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.is_a_byServer");
    }

    public ClientRequest createRequest(org.omg.CORBA.Object target, String operation, boolean responseExpected) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.createRequest");
    }

    public ClientRequest createRequest(org.omg.CORBA.Object target, String operation, boolean responseExpected, Request req) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.createRequest");
    }

    public ClientResponse invoke(ClientRequest req) throws RemarshalException {
        throw new NO_IMPLEMENT("GAP ClientDelegate.invoke");
    }

    public InputStream invoke(org.omg.CORBA.Object target, OutputStream out) throws ApplicationException, RemarshalException {
        throw new NO_IMPLEMENT("GAP ClientDelegate.invoke");
    }

    public OutputStream request(org.omg.CORBA.Object target, String operation, boolean responseExpected) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.request");
    }

    public Request request(org.omg.CORBA.Object target, String operation) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.request");
    }

    public Request create_request(org.omg.CORBA.Object target, Context ctx, String operation, NVList args, NamedValue result) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.create_request");
    }

    public Request create_request(org.omg.CORBA.Object target, Context ctx, String operation, NVList args, NamedValue result, ExceptionList exclist, ContextList ctxlist) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.create_request");
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object target) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.get_interface_def");
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object target) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.duplicate");
    }

    public void release(org.omg.CORBA.Object target) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.release");
    }

    public boolean is_a(org.omg.CORBA.Object target, String repId) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.is_a");
    }

    public boolean non_existent(org.omg.CORBA.Object target) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.non_existent");
    }

    public boolean is_equivalent(org.omg.CORBA.Object target, org.omg.CORBA.Object other) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.is_equivalent");
    }

    public int hash(org.omg.CORBA.Object target, int max) {
        throw new NO_IMPLEMENT("GAP ClientDelegate.hash");
    }
}

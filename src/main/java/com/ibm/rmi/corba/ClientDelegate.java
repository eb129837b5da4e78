/*
 * Sends a stub's invocations over IIOP. createRequest connects (retrying failed connects), may
 * send a LocateRequest, runs the client send interceptors and builds a GIOP 1.x request; invoke
 * sends it and turns the reply status into a return value, an exception or a RemarshalException. A
 * RemarshalException tells the caller to build the request again, and the rebuild picks up what
 * invoke left behind: a forwarded locatedIOR, a new addressing disposition or a per-thread retry
 * count. The original ior is kept apart from locatedIOR so that a failure can drop forwarding and
 * start over. The _is_a, _interface and _non_existent operations go through callObjectOperation,
 * which handles remarshal in its own loop.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ClientRequest;
import com.ibm.CORBA.iiop.ClientResponse;
import com.ibm.CORBA.iiop.Delegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.ClientRequestImpl;
import com.ibm.rmi.iiop.ClientResponseImpl;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.iiop.ReplyMessage;
import com.ibm.rmi.util.PartnerVersionUtil;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * The delegate of a stub for a remote object: requests go out as GIOP
 * messages on a connection to the object's (located) IOR.
 */
public abstract class ClientDelegate extends Delegate
{
    /**
     * Per-thread number of the attempt invoke is making; it survives the RemarshalException so the
     * rebuilt request continues the count, and it is cleared after any reply or final failure.
     */
    private static final ThreadLocal retries = new ThreadLocal();

    protected ORB orb;
    protected IOR ior;
    /**
     * Where requests go now; it equals ior until a LocateRequest answer, a forward reply or an
     * interceptor moves it elsewhere.
     */
    protected IOR locatedIOR;
    /**
     * True once the target has been located or forwarded, so createRequest sends no further
     * LocateRequest until unmarshal clears it.
     */
    private boolean located;

    public void setOrb(ORB orb) {
        this.orb = orb;
    }

    /** The IOR; for a headless client callback object, its headless IOR (port 0). */
    public IOR marshal() {
        // With no IOR yet, a callback delegate of the iiop subtype stands for itself with an IOR
        // built for the ORB's server host and port 0.
        if (ior == null && orb != null && this instanceof com.ibm.CORBA.iiop.ClientDelegate)
            return ((com.ibm.CORBA.iiop.ClientDelegate) this).getCallbackIOR(orb.getORBServerHost(), 0);
        return ior;
    }

    /**
     * Forgets any forward: the next createRequest starts from this IOR and may locate again.
     */
    public void unmarshal(IOR ior) {
        this.ior = ior;
        this.locatedIOR = ior;
        this.located = false;
    }

    public boolean is_a_byRepid(org.omg.CORBA.Object target, String repId) {
        // A matching type id in the IOR answers without network traffic; otherwise the IsA special
        // method decides.
        return (ior != null && repId.equals(ior.getTypeId())) || ((IsA) SpecialMethod.getSpecialMethod(0)).execute(target, repId);
    }

    public boolean is_a_byServer(org.omg.CORBA.Object target, String repId) {
        return callObjectOperation(target, "_is_a", repId).read_boolean();
    }

    // Calls an operation that every object has (repId: the argument of _is_a).
    private InputStream callObjectOperation(org.omg.CORBA.Object target, String operation, String repId) {
        // A remarshal (forward, retry or addressing change) is caught and the request is rebuilt
        // from the updated delegate state; the loop ends only on a reply or on another exception.
        while (true) {
            try {
                OutputStream out = request(target, operation, true);
                if (repId != null)
                    out.write_string(repId);
                return invoke(target, out);
            } catch (RemarshalException e) {
            } catch (ApplicationException e) {
                // A user exception from these operations is reported as UNKNOWN, completion MAYBE,
                // with the exception's repository id as the message.
                throw new org.omg.CORBA.UNKNOWN(e.getId(), 1229127302, CompletionStatus.COMPLETED_MAYBE);
            }
        }
    }

    /**
     * Opens the connection to the located IOR (asking the server with a
     * LocateRequest first when com.ibm.CORBA.enableLocateRequest is set) and
     * writes the request header.
     */
    public ClientRequest createRequest(org.omg.CORBA.Object target, String operation, boolean responseExpected) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "createRequest:105", operation);
        Connection conn = connect();
        // The LocateRequest uses its own request id and the GIOP minor of the located profile; a
        // forward answer replaces locatedIOR, and the connection is reopened to it.
        if (orb.getLocateRequest() && !located) {
            byte minor = giopMinor(locatedIOR.getProfile());
            IOR forward = conn.locate(ClientRequestImpl.newRequestId(), locatedIOR, (byte) 1, minor,
                                      conn.getAddressingDisposition());
            located = true;
            if (forward != null) {
                locatedIOR = forward;
                conn = connect();
            }
        }
        com.ibm.rmi.pi.InterceptorManager im = (com.ibm.rmi.pi.InterceptorManager) orb.getInterceptorManager();
        int id = ClientRequestImpl.newRequestId();
        // Null means no client interceptors run for this request; otherwise their send points run
        // before the request is built.
        com.ibm.rmi.pi.RequestInfoImpl ri = im.createClientRequest(target, locatedIOR, id, operation, responseExpected);
        if (ri != null)
            try {
                im.sendRequest(ri);
            } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                // An interceptor's forward redirects this request. The recursive call connects to
                // the new target with a new request id, and it sends no LocateRequest because
                // located is now true.
                locatedIOR = orb.objectToIOR(e.forward);
                located = true;
                return createRequest(target, operation, responseExpected);
            }
        // Written as GIOP 1.minor, where minor is the lower of the target profile's value and the
        // ORB's maximum.
        return new ClientRequestImpl(orb, conn, locatedIOR, operation, responseExpected, (byte) 1,
                                     giopMinor(locatedIOR.getProfile()), id, ri);
    }

    // The client interceptors' receive points; a forward they raise comes back as a remarshal.
    private void receiveReply(OutputStream out, Throwable ex, ClientResponseImpl in) throws RemarshalException {
        // Only requests that ran interceptors carry request info; other requests skip the receive
        // points.
        com.ibm.rmi.pi.RequestInfoImpl ri = ((ClientRequestImpl) out).getRequestInfo();
        if (ri != null)
            try {
                ((com.ibm.rmi.pi.InterceptorManager) orb.getInterceptorManager()).receiveReply(ri, ex,
                    in == null ? null : in.getReplyMessage().getServiceContexts());
            } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                // Same effect as a forward reply: the next build of the request goes to the new
                // target.
                locatedIOR = orb.objectToIOR(e.forward);
                located = true;
                throw new RemarshalException();
            }
    }

    public ClientRequest createRequest(org.omg.CORBA.Object target, String operation, boolean responseExpected, Request req) {
        return createRequest(target, operation, responseExpected);
    }

    private byte giopMinor(Profile p) {
        // E.g. a profile offering GIOP 1.2 with an ORB maximum of 1 gives minor 1.
        return (byte) Math.min(p.getGIOPMinor(), orb.getMaxGIOPMinor());
    }

    // The connection, tried requestRetriesCount times.
    private Connection connect() {
        // Attempt numbers start at 1 and rise until a connection is made or retry refuses; in that
        // case the last failure is thrown.
        for (int i = 1;; i++) {
            try {
                return orb.getTransportManager().getConnection(locatedIOR);
            } catch (SystemException e) {
                if (!retry(e, i))
                    throw e;
            }
        }
    }

    private boolean retry(SystemException e, int attempt) {
        // Only COMM_FAILURE or TRANSIENT with completion NO is retried, and only while attempt is
        // below requestRetriesCount. With a count of 3, attempts 1 and 2 may retry and attempt 3
        // gives up, so there are at most three tries.
        if (!(e instanceof COMM_FAILURE || e instanceof TRANSIENT) || e.completed != CompletionStatus.COMPLETED_NO
            || attempt >= orb.getRequestRetriesCount())
            return false;
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, this, "retry:152", "retry " + attempt + " after " + e);
        try {
            // Waits requestRetriesDelay between tries; an interrupt ends the wait early, but the
            // retry still happens.
            Thread.sleep(orb.getRequestRetriesDelay());
        } catch (InterruptedException ie) {
        }
        return true;
    }

    /**
     * Sends the request; a oneway request gets null back.
     */
    public ClientResponse invoke(ClientRequest req) throws RemarshalException {
        ClientRequestImpl out = (ClientRequestImpl) req;
        Connection conn = out.getConnection();
        // The second argument marks a oneway request, and in that case in comes back null.
        ClientResponseImpl in = (ClientResponseImpl) conn.send(out, out.isOneWay());
        out.releaseBuffer();
        // The first reply from a partner whose version PartnerVersionUtil reports as caching
        // request contexts marks the connection; the isPostInitialRequestContexts test keeps this
        // to once.
        if (in != null && !conn.isPostInitialRequestContexts()
            && PartnerVersionUtil.requestContextsAreCached(conn.getPartnerMajor(), conn.getPartnerMinor(),
                                                           conn.getPartnerExtended()))
            conn.setPostInitialRequestContexts();
        return in;
    }

    public InputStream invoke(org.omg.CORBA.Object target, OutputStream out) throws ApplicationException, RemarshalException {
        ClientResponseImpl in;
        try {
            in = (ClientResponseImpl) invoke((ClientRequest) out);
        } catch (SystemException e) {
            // No entry means this is the first attempt.
            Integer attempt = (Integer) retries.get();
            int n = attempt == null ? 1 : attempt.intValue();
            // A retry does not resend here: it records the next attempt number and leaves the
            // resend to the caller's remarshal loop.
            if (retry(e, n)) {
                retries.set(new Integer(n + 1));
                throw new RemarshalException();
            }
            retries.set(null);
            // Only these three exceptions reset forwarding and the located flag; other failures
            // leave locatedIOR as it is.
            if (e instanceof COMM_FAILURE || e instanceof TRANSIENT || e instanceof OBJECT_NOT_EXIST)
                unmarshal(ior); // the next request starts again from the original IOR
            // Interceptors see the failure before it is thrown; a forward they raise turns it into
            // a remarshal instead.
            receiveReply(out, e, null);
            throw e;
        }
        retries.set(null);
        // Oneway: the interceptors get a receive point with no exception and no reply contexts,
        // and the caller gets null.
        if (in == null) {
            receiveReply(out, null, null);
            return null;
        }
        ReplyMessage reply = in.getReplyMessage();
        // Every branch runs the interceptors' receive point before it returns or throws, so a
        // ForwardRequest from them replaces the reply's own outcome with a remarshal.
        switch (reply.getReplyStatus()) {
        case 0: // NO_EXCEPTION
            receiveReply(out, null, in);
            return in;
        case 1: // USER_EXCEPTION
            ApplicationException ae = new ApplicationException(reply.getExceptionId(), in);
            receiveReply(out, ae, in);
            throw ae;
        case 2: // SYSTEM_EXCEPTION
            SystemException se = reply.getSystemException();
            receiveReply(out, se, in);
            ORBRas.orbTrcLogger.exception(4104L, this, "invoke:211", se);
            throw se;
        case 3: // LOCATION_FORWARD
        case 4: // LOCATION_FORWARD_PERM
            // The reply body holds the new IOR. Interceptors see it as a ForwardRequest, then
            // locatedIOR takes it and the caller resends. Temporary and permanent forwards are
            // handled the same way.
            com.ibm.rmi.IOR forward = new com.ibm.rmi.IOR(orb);
            forward.read(in);
            receiveReply(out, new org.omg.PortableInterceptor.ForwardRequest(orb.IORToObject(forward)), in);
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(8208L, this, "invoke:218", "forwarded to " + forward.stringify());
            locatedIOR = forward;
            located = true;
            throw new RemarshalException();
        case 5: // NEEDS_ADDRESSING_MODE
            // The body is the addressing disposition the server asks for; it is stored on the
            // connection before the request is rebuilt.
            in.getConnection().setAddressingDisposition(in.read_short());
            throw new RemarshalException();
        default:
            throw new org.omg.CORBA.INTERNAL("Bad reply status " + reply.getReplyStatus(), 1229124998,
                                             CompletionStatus.COMPLETED_MAYBE);
        }
    }

    public OutputStream request(org.omg.CORBA.Object target, String operation, boolean responseExpected) {
        return (OutputStream) createRequest(target, operation, responseExpected);
    }

    public void releaseReply(org.omg.CORBA.Object target, InputStream in) {
    }

    public Request request(org.omg.CORBA.Object target, String operation) {
        return new RequestImpl(orb, target, null, operation, null, null, null, null);
    }

    public Request create_request(org.omg.CORBA.Object target, Context ctx, String operation, NVList args, NamedValue result) {
        return new RequestImpl(orb, target, ctx, operation, args, result, null, null);
    }

    public Request create_request(org.omg.CORBA.Object target, Context ctx, String operation, NVList args, NamedValue result, ExceptionList exclist, ContextList ctxlist) {
        return new RequestImpl(orb, target, ctx, operation, args, result, exclist, ctxlist);
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object target) {
        return callObjectOperation(target, "_interface", null).read_Object();
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object target) {
        return target;
    }

    public void release(org.omg.CORBA.Object target) {
    }

    public boolean is_a(org.omg.CORBA.Object target, String repId) {
        // The server is asked only when neither local check succeeds.
        return is_a_byRepid(target, repId) || is_a_byServer(target, repId);
    }

    public boolean non_existent(org.omg.CORBA.Object target) {
        try {
            return callObjectOperation(target, "_non_existent", null).read_boolean();
        } catch (OBJECT_NOT_EXIST e) {
            // An object that is gone answers true instead of raising an exception.
            return true;
        }
    }

    public boolean is_equivalent(org.omg.CORBA.Object target, org.omg.CORBA.Object other) {
        if (target == other)
            return true;
        // An object whose delegate is of another kind is never equivalent unless it is the same
        // reference.
        if (!(other instanceof ObjectImpl) || !(((ObjectImpl) other)._get_delegate() instanceof ClientDelegate))
            return false;
        return marshal().equals(((ClientDelegate) ((ObjectImpl) other)._get_delegate()).marshal());
    }

    public int hash(org.omg.CORBA.Object target, int max) {
        // The mask keeps h non-negative. max + 1 would overflow at Integer.MAX_VALUE, so that case
        // returns h whole. E.g. h = 10 and max = 3 give 10 % 4 = 2, which lies within 0..max.
        int h = marshal().hashCode() & 0x7fffffff;
        return max == Integer.MAX_VALUE ? h : h % (max + 1);
    }

    public org.omg.CORBA.ORB orb(org.omg.CORBA.Object target) {
        return orb;
    }

    public String get_codebase(org.omg.CORBA.Object target) {
        return ior.getCodebase();
    }

    public String toString(org.omg.CORBA.Object target) {
        return getClass().getName() + ":" + ior.stringify();
    }
}

/*
 * Runs the portable interceptors that ORB initializers register. runPreInit loads and calls the
 * initializers, runPostInit calls them again, and initComplete makes the manager live by giving it
 * the PICurrent; the create methods return null until then. For each request a RequestInfoImpl
 * holds the counter started: interceptors whose starting point completed. Only those get an ending
 * point, in reverse order. An exception thrown by an interceptor becomes the new outcome, and
 * later points see it. The server side puts the request's slots in place as the thread's PICurrent
 * and puts the thread's old slots back after the send points.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.ras.ORBRas;
import java.util.ArrayList;
import java.util.List;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class InterceptorManager extends com.ibm.CORBA.iiop.InterceptorManager
{
    final com.ibm.rmi.corba.ORB orb;
    final List clientInterceptors = new ArrayList();
    final List serverInterceptors = new ArrayList();
    final List iorInterceptors = new ArrayList();
    /**
     * Number of PICurrent slots; it sets the size of every slot array.
     */
    int slotCount;
    /**
     * Null until initComplete, which means createClientRequest and createServerRequest return
     * null.
     */
    CurrentImpl current;
    private ORBInitInfoImpl initInfo;

    public InterceptorManager(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public List runPreInit(List initializerNames) {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "runPreInit:44", initializerNames);
        initInfo = new ORBInitInfoImpl(this);
        List initializers = new ArrayList();
        for (int i = 0; i < initializerNames.size(); i++) {
            String name = (String) initializerNames.get(i);
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                // Uses the thread's context class loader when there is one, otherwise
                // Class.forName with its default loader.
                Class c = cl == null ? Class.forName(name) : Class.forName(name, true, cl);
                ORBInitializer init = (ORBInitializer) c.getDeclaredConstructor().newInstance();
                init.pre_init(initInfo);
                // Only initializers whose pre_init finished are returned, so only they get
                // post_init.
                initializers.add(init);
            }
            catch (Throwable t) {
                // An initializer that cannot be loaded or fails is skipped
                ORBRas.orbTrcLogger.exception(4104L, this, "runPreInit:58", t);
            }
        }
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "runPreInit:61");
        return initializers;
    }

    public void runPostInit(List initializers) {
        for (int i = 0; i < initializers.size(); i++) {
            // A failing post_init is logged and the other initializers still run.
            try {
                ((ORBInitializer) initializers.get(i)).post_init(initInfo);
            }
            catch (Throwable t) {
                ORBRas.orbTrcLogger.exception(4104L, this, "runPostInit:71", t);
            }
        }
    }

    public void initComplete(CurrentImpl piCurrent) {
        current = piCurrent;
        // Marks the init info as done once initialization is over.
        if (initInfo != null)
            initInfo.done = true;
    }

    public boolean haveLocalClientInterceptors() {
        // Both tests need registered interceptors and an ORB that allows interceptors on local
        // calls.
        return !clientInterceptors.isEmpty() && !orb.noLocalInterceptors();
    }

    public boolean haveLocalServerInterceptors() {
        return !serverInterceptors.isEmpty() && !orb.noLocalInterceptors();
    }

    void add(List list, Interceptor i) throws org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName {
        String name = i.name();
        // Only non-empty names must be unique; interceptors with an empty name can be added any
        // number of times.
        if (name.length() > 0)
            for (int k = 0; k < list.size(); k++)
                if (name.equals(((Interceptor) list.get(k)).name()))
                    throw new org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName(name);
        list.add(i);
    }

    /** Tagged components the IOR interceptors add to a new IOR (empty when there are none). */
    public List getIORComponents() {
        // A new info for each IOR, so components from one IOR are not carried into the next.
        IORInfoImpl info = new IORInfoImpl();
        for (int i = 0; i < iorInterceptors.size(); i++) {
            try {
                ((IORInterceptor) iorInterceptors.get(i)).establish_components(info);
            }
            catch (Exception e) {
                // establish_components exceptions are ignored (CORBA 3.0, 21.5.3.1)
                ORBRas.orbTrcLogger.exception(4104L, this, "getIORComponents:107", e);
            }
        }
        return info.components;
    }

    /** Request info for a remote or local client request; null when no client interceptor is registered. */
    public RequestInfoImpl createClientRequest(org.omg.CORBA.Object target, IOR ior, int requestId,
                                               String operation, boolean responseExpected) {
        if (clientInterceptors.isEmpty() || current == null)
            return null;
        RequestInfoImpl ri = new RequestInfoImpl(this, true, requestId, operation, responseExpected);
        ri.target = target;
        ri.ior = ior;
        // The request gets a copy of the caller thread's slots as they are now; later set_slot
        // calls on the thread do not reach it.
        ri.slots = current.copySlots();
        return ri;
    }

    /** Runs send_request; on a ForwardRequest or SystemException the started interceptors'
     * receive points have run and it is thrown. */
    public void sendRequest(RequestInfoImpl ri) throws ForwardRequest {
        // started counts the interceptors whose send_request completed; with three interceptors
        // where the second throws, started is 1 and only the first gets a receive point.
        for (ri.started = 0; ri.started < clientInterceptors.size(); ri.started++) {
            try {
                ((ClientRequestInterceptor) clientInterceptors.get(ri.started)).send_request(ri);
            }
            catch (Throwable t) {
                t = fromInterceptor(t);
                // The thrown outcome goes through the receive points first, which may replace it
                // before it is thrown.
                receiveReply(ri, t, null);
                throwResult(t);
            }
        }
    }

    /** Runs the client receive points for the outcome ex: null (reply), SystemException,
     * ApplicationException or UserException (user exception), ForwardRequest (location forward).
     * Returns normally when the outcome stays; otherwise throws the new one. */
    public void receiveReply(RequestInfoImpl ri, Throwable ex, com.ibm.CORBA.iiop.ServiceContext[] replyContexts)
        throws ForwardRequest {
        if (replyContexts != null)
            ri.setReplyContexts(replyContexts);
        // The starting outcome is kept to tell by identity whether any interceptor changed it.
        Throwable start = ex;
        ri.setOutcome(ex);
        while (ri.started > 0) {
            // Reverse order: the last interceptor started gets the first receive point, and
            // started drops to 0.
            ClientRequestInterceptor ci = (ClientRequestInterceptor) clientInterceptors.get(--ri.started);
            try {
                // A forward, or a reply to a oneway request, goes to receive_other; otherwise the
                // point depends on whether an exception is now set.
                if (ri.forward != null || (ri.exception == null && !ri.responseExpected))
                    ri.point = RequestInfoImpl.RECEIVE_OTHER;
                else
                    ri.point = ri.exception == null ? RequestInfoImpl.RECEIVE_REPLY : RequestInfoImpl.RECEIVE_EXCEPTION;
                if (ri.point == RequestInfoImpl.RECEIVE_REPLY)
                    ci.receive_reply(ri);
                else if (ri.point == RequestInfoImpl.RECEIVE_EXCEPTION)
                    ci.receive_exception(ri);
                else
                    ci.receive_other(ri);
            }
            catch (Throwable t) {
                // A throwing interceptor replaces the outcome, and the interceptors that come
                // after it see the new one.
                ri.setOutcome(fromInterceptor(t));
            }
        }
        if (ri.outcome != start)
            throwResult(ri.outcome);
    }

    /** Request info for a dispatch; null when no server interceptor is registered. */
    public RequestInfoImpl createServerRequest(int requestId, String operation, boolean responseExpected,
                                               com.ibm.CORBA.iiop.ServiceContext[] requestContexts, byte[] objectKey) {
        if (serverInterceptors.isEmpty() || current == null)
            return null;
        RequestInfoImpl ri = new RequestInfoImpl(this, false, requestId, operation, responseExpected);
        // The request's own contexts, read by receive_request_service_contexts.
        ri.requestContexts = RequestInfoImpl.toList(requestContexts);
        ri.objectId = objectKey;
        // Server-side slots start empty, not copied from the thread.
        ri.slots = new org.omg.CORBA.Any[slotCount];
        return ri;
    }

    /** Runs receive_request_service_contexts; a SystemException or ForwardRequest thrown here
     * must become the reply, passed to sendReply. */
    public void receiveRequestServiceContexts(RequestInfoImpl ri) throws ForwardRequest {
        ri.point = RequestInfoImpl.RECEIVE_REQUEST_SERVICE_CONTEXTS;
        // On a throw, started is the index of the failing interceptor, so only the ones before it
        // get send points in sendReply.
        for (ri.started = 0; ri.started < serverInterceptors.size(); ri.started++)
            try {
                ((ServerRequestInterceptor) serverInterceptors.get(ri.started)).receive_request_service_contexts(ri);
            }
            catch (Throwable t) {
                throwResult(fromInterceptor(t));
            }
    }

    /** Runs receive_request once the servant is known (repositoryIds[0]: its most derived interface);
     * the request's slots become the thread's PICurrent. */
    public void receiveRequest(RequestInfoImpl ri, String[] repositoryIds, byte[] objectId, byte[] adapterId)
        throws ForwardRequest {
        ri.point = RequestInfoImpl.RECEIVE_REQUEST;
        ri.ids = repositoryIds;
        if (objectId != null)
            ri.objectId = objectId;
        ri.adapterId = adapterId;
        // The thread's old slots are saved; sendReply puts them back only when slotsSet shows this
        // step ran.
        ri.savedSlots = current.setSlots(ri.slots);
        ri.slotsSet = true;
        // receive_request runs only for the interceptors that completed
        // receive_request_service_contexts.
        for (int i = 0; i < ri.started; i++)
            try {
                ((ServerRequestInterceptor) serverInterceptors.get(i)).receive_request(ri);
            }
            catch (Throwable t) {
                throwResult(fromInterceptor(t));
            }
    }

    /** Runs send_reply, send_exception or send_other for the outcome ex (as in receiveReply) before the
     * reply header is written; returns normally when it stays, otherwise throws the new outcome.
     * The reply header then carries ri.addReplyContexts(its contexts). */
    public void sendReply(RequestInfoImpl ri, Throwable ex) throws ForwardRequest {
        Throwable start = ex;
        ri.setOutcome(ex);
        while (ri.started > 0) {
            ServerRequestInterceptor si = (ServerRequestInterceptor) serverInterceptors.get(--ri.started);
            try {
                // Unlike the client side, a reply with no exception always goes to send_reply,
                // oneway or not.
                ri.point = ri.forward != null ? RequestInfoImpl.SEND_OTHER
                    : ri.exception == null ? RequestInfoImpl.SEND_REPLY : RequestInfoImpl.SEND_EXCEPTION;
                if (ri.point == RequestInfoImpl.SEND_REPLY)
                    si.send_reply(ri);
                else if (ri.point == RequestInfoImpl.SEND_EXCEPTION)
                    si.send_exception(ri);
                else
                    si.send_other(ri);
            }
            catch (Throwable t) {
                ri.setOutcome(fromInterceptor(t));
            }
        }
        // The thread's PICurrent goes back to what it was before receiveRequest once all send
        // points have run.
        if (ri.slotsSet)
            current.setSlots(ri.savedSlots);
        if (ri.outcome != start)
            throwResult(ri.outcome);
    }

    private static Throwable fromInterceptor(Throwable t) {
        // ForwardRequest, SystemException and Error pass through as they are; any other throwable,
        // a RuntimeException for example, becomes UNKNOWN with COMPLETED_MAYBE.
        if (t instanceof ForwardRequest || t instanceof SystemException || t instanceof Error)
            return t;
        return new UNKNOWN(t.toString(), 1330446338, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    /**
     * Rethrows a fromInterceptor result with its own type: ForwardRequest as the checked
     * exception, Error and SystemException as unchecked ones.
     */
    private static void throwResult(Throwable t) throws ForwardRequest {
        if (t instanceof ForwardRequest)
            throw (ForwardRequest) t;
        if (t instanceof Error)
            throw (Error) t;
        throw (SystemException) t;
    }
}

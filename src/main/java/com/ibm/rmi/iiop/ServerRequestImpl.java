/*
 * Wraps a received request message as the input stream its arguments are read from, and builds
 * every reply through the private method reply. Server request interceptors run in steps:
 * runInterceptors before the servant is known, receiveRequest once it is, and send_reply as each
 * reply is built. A ForwardRequest or SystemException from the first step is kept and later turned
 * into a reply by interceptorReply, so callers check hasException before calling the servant.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.rmi.util.Utility;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * A received request: its arguments are read from this stream, and it is
 * the ResponseHandler that gives the servant the stream of the reply.
 */
public class ServerRequestImpl extends IIOPInputStream implements ResponseHandler
{
    private final RequestMessage request;
    private SystemException exception;
    private com.ibm.rmi.pi.RequestInfoImpl requestInfo;
    /**
     * ForwardRequest raised by receive_request_service_contexts, kept until interceptorReply.
     */
    private org.omg.PortableInterceptor.ForwardRequest forward;

    public ServerRequestImpl(Connection conn, byte[] buf, RequestMessage msg, int offset) {
        super(conn, buf, msg, offset);
        request = msg;
        // The service contexts are handled as soon as the stream exists, before any interceptor
        // runs or any argument is read.
        processServiceContexts(msg.getServiceContexts());
    }

    /**
     * Where the server request interceptors that see the received service
     * contexts are called; an exception they raise is answered instead of
     * calling the servant.
     */
    public void runInterceptors() {
        com.ibm.rmi.pi.InterceptorManager im = im();
        requestInfo = im.createServerRequest(request.getRequestId(), getOperation(), request.isResponseExpected(),
                                             request.getServiceContexts(), getObjectKey().getUserKey());
        // With a null requestInfo no interceptor step runs for this request: receiveRequest and
        // reply both skip theirs.
        if (requestInfo != null)
            try {
                im.receiveRequestServiceContexts(requestInfo);
            } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                forward = e;
            } catch (SystemException e) {
                exception = e;
            }
    }

    private com.ibm.rmi.pi.InterceptorManager im() {
        return (com.ibm.rmi.pi.InterceptorManager) ((com.ibm.rmi.corba.ORB) orb).getInterceptorManager();
    }

    public boolean hasException() {
        return exception != null || forward != null;
    }

    /** The reply the request interceptors asked for (a system exception is thrown), or null. */
    public ServerResponseImpl interceptorReply() {
        if (exception != null)
            throw exception;
        // A stored exception wins over a forward; with neither, null means the servant may be
        // called.
        return forward == null ? null : createLocationForward(((com.ibm.rmi.corba.ORB) orb).objectToIOR(forward.forward));
    }

    /** Runs receive_request once the servant is known; returns the forward reply an interceptor asked for, or null. */
    public ServerResponseImpl receiveRequest(String[] repositoryIds) {
        if (requestInfo != null)
            try {
                // Unlike runInterceptors, a SystemException here is not caught and reaches the
                // caller.
                im().receiveRequest(requestInfo, repositoryIds, getObjectKey().getUserKey(), null);
            } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                return createLocationForward(((com.ibm.rmi.corba.ORB) orb).objectToIOR(e.forward));
            }
        return null;
    }

    public boolean isOneWay() {
        return !request.isResponseExpected();
    }

    public ObjectKey getObjectKey() {
        return request.getObjectKeyObject();
    }

    public String getOperation() {
        return request.getOperation();
    }

    /**
     * Status is the GIOP reply status: 0 no exception, 1 user exception, 2 system exception, 3
     * location forward, 5 needs addressing mode. send_reply runs for every status except 5, and if
     * it raises ForwardRequest or a SystemException that reply is built instead. The
     * ServerResponseImpl writes the reply header at once, so callers only append the body.
     */
    private ServerResponseImpl reply(int status, IOR forward, Throwable outcome) {
        com.ibm.CORBA.iiop.ServiceContext[] contexts = getConnection().getServiceContextReplyList();
        if (requestInfo != null && status != 5) {
            try {
                im().sendReply(requestInfo, outcome);
            } catch (org.omg.PortableInterceptor.ForwardRequest e) {
                return createLocationForward(((com.ibm.rmi.corba.ORB) orb).objectToIOR(e.forward));
            } catch (SystemException e) {
                return createSystemExceptionResponse(e);
            }
            // Contexts added by interceptors are merged after send_reply, so they go into the
            // header written below.
            contexts = requestInfo.addReplyContexts(contexts);
        }
        ReplyMessage reply = new ReplyMessage(contexts, request.getRequestId(),
            status, request.getGIOPMajor(), request.getGIOPMinor());
        return new ServerResponseImpl(this, reply, forward, status == 2);
    }

    public OutputStream createReply() {
        return reply(0, null, null);
    }

    public OutputStream createExceptionReply() {
        // The empty ApplicationException only tells send_reply that the outcome is a user
        // exception; the servant writes the exception itself.
        return reply(1, null, new org.omg.CORBA.portable.ApplicationException(null, null));
    }

    public ServerResponseImpl createLocationForward(IOR forward) {
        return reply(3, forward, new org.omg.PortableInterceptor.ForwardRequest(((com.ibm.rmi.corba.ORB) orb).IORToObject(forward)));
    }

    public ServerResponseImpl createNeedsAddressingMode(short addressingDisposition) {
        ServerResponseImpl out = reply(5, null, null);
        // The body is the disposition the client must use, written after the header.
        out.write_short(addressingDisposition);
        return out;
    }

    public ServerResponseImpl createSystemExceptionResponse(SystemException ex) {
        ServerResponseImpl out = reply(2, null, ex);
        // Header first, written by reply, then the exception body.
        Utility.writeSystemException(ex, out);
        return out;
    }

    public ServerResponseImpl createDummyExceptionResponse(SystemException ex) {
        return createSystemExceptionResponse(ex);
    }
}

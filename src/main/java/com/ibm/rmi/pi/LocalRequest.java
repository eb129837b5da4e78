/*
 * Runs the portable interceptor points for a call whose servant lives in this same ORB, where no
 * message carries data from the client side to the server side. The calls must come in this order:
 * the constructor, runRequestInterceptors1 (client send_request, then server
 * receive_request_service_contexts), runRequestInterceptors2 (server receive_request), optionally
 * setException, and last runResponseInterceptors (server send_reply, then client receive_reply).
 * The client and server RequestInfoImpl pass service contexts straight to each other. The contexts
 * the client interceptors added become the server's request contexts, and the server's reply
 * contexts become the client's.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.ClientDelegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ServerDelegate;
import org.omg.PortableInterceptor.ForwardRequest;

/** Runs the client and the server interception points of a call to a local servant. */
public class LocalRequest
{
    /**
     * Shared by every instance and read and incremented only under the class lock, so concurrent
     * requests get distinct ids; past Integer.MAX_VALUE the counter wraps to negative values.
     */
    private static int nextId;
    private final InterceptorManager im;
    private final int id;
    private final String operation;
    private final ORB orb;
    private final com.ibm.CORBA.iiop.ObjectKey key;
    /**
     * Each is null when no local interceptors of that side are registered, or once that side's
     * points have finished, so the later steps skip it.
     */
    private RequestInfoImpl client, server;
    /**
     * Set by setException; runResponseInterceptors compares it by identity to tell the call's own
     * exception from one an interceptor raised.
     */
    private Throwable ex;

    public LocalRequest(ORB orb, IOR ior, String operation, ClientDelegate delegate, org.omg.CORBA.Object target) {
        im = (InterceptorManager) orb.getInterceptorManager();
        synchronized (LocalRequest.class) {
            id = nextId++;
        }
        this.orb = orb;
        this.operation = operation;
        key = ior.getProfile().getObjectKeyObject();
        // Checked once here, so client interceptors that are registered after the constructor runs
        // are not called for this request.
        if (im.haveLocalClientInterceptors())
            client = im.createClientRequest(target, ior, id, operation, true);
    }

    public void runRequestInterceptors1() throws ForwardRequest {
        if (client != null)
            try {
                im.sendRequest(client);
            }
            catch (ForwardRequest | RuntimeException e) {
                // If sendRequest fails, the server side is never created and the exception goes to
                // the caller.
                client = null; // its receive points have run
                throw e;
            }
        if (im.haveLocalServerInterceptors()) {
            // The server side receives as its request contexts exactly those the client
            // interceptors added, because nothing is marshalled in between.
            server = im.createServerRequest(id, operation, true,
                                            client == null ? null : client.addRequestContexts(null), key.getUserKey());
            im.receiveRequestServiceContexts(server);
        }
    }

    public void runRequestInterceptors2() throws ForwardRequest {
        if (server != null) {
            ServerDelegate sd = (ServerDelegate) orb.getSubcontractRegistry().getServerSubcontract(key);
            // The servant's repository ids are found again through the subcontract registered for
            // this object key, so receive_request can answer target_is_a.
            im.receiveRequest(server, sd.ids(sd.getServant(key)), null, null);
        }
    }

    public void runResponseInterceptors() throws ForwardRequest {
        // t begins as the call's own outcome. A ForwardRequest or RuntimeException raised by a
        // server interceptor replaces it, and the client side then sees the replacement.
        Throwable t = ex;
        if (server != null)
            try {
                im.sendReply(server, t);
            }
            catch (ForwardRequest | RuntimeException e) {
                t = e;
            }
        if (client != null)
            try {
                // The client receives the server interceptors' reply contexts; with no server side
                // it receives null.
                im.receiveReply(client, t, server == null ? null : server.addReplyContexts(null));
            }
            catch (ForwardRequest | RuntimeException e) {
                t = e;
            }
        // Cleared so that a second call runs no interception point again.
        client = server = null;
        if (t instanceof ForwardRequest)
            throw (ForwardRequest) t;
        // Only a replacement outcome is thrown. If ex is the call's own exception and no
        // interceptor changed it (t == ex), the method returns normally and the caller raises ex
        // itself; an exception from an interceptor is always a RuntimeException or a
        // ForwardRequest.
        if (t != ex)
            throw (RuntimeException) t;
    }

    public void setException(Throwable ex) {
        this.ex = ex;
    }
}

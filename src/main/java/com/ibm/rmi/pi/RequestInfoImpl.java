/*
 * Holds the state that client or server interceptors can query and change during one request.
 * point records the current interception point, and allow() tests it against a bit mask of the
 * points at which each operation is legal. Service contexts are kept as lists of IOP
 * ServiceContext and are merged with the ORB's own arrays when the request or the reply is built.
 * setOutcome turns the result of the call into the forward reference, the exception and the reply
 * status. Operations that need the typed signature throw NO_RESOURCES, and those needing policies
 * or IOR components throw NO_IMPLEMENT.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.CDROutputStream;
import com.ibm.CORBA.iiop.IOR;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_RESOURCES;
import org.omg.CORBA.Policy;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.SYSTEM_EXCEPTION;
import org.omg.PortableInterceptor.USER_EXCEPTION;
import org.omg.PortableInterceptor.ServerRequestInfo;

/** The request info of one remote or local request, for the client or the server interceptors. */
public class RequestInfoImpl extends LocalObject implements ClientRequestInfo, ServerRequestInfo
{
    /**
     * Each value is the bit position of a point in the masks below; no point uses bit 1.
     */
    static final int SEND_REQUEST = 0, RECEIVE_REPLY = 2, RECEIVE_EXCEPTION = 3, RECEIVE_OTHER = 4,
        RECEIVE_REQUEST_SERVICE_CONTEXTS = 5, RECEIVE_REQUEST = 6, SEND_REPLY = 7, SEND_EXCEPTION = 8, SEND_OTHER = 9;
    /**
     * CLIENT is bits 0 to 4 (every client point), CLIENT_REPLY bits 2 to 4 and SERVER bits 5 to 9.
     * SERVER_REPLY is bits 7 to 9, and SERVER_KNOWN is bits 6 to 9, that is from receive_request
     * onward, once the servant is known.
     */
    private static final int CLIENT = 0x1F, CLIENT_REPLY = 0x1C, SERVER = 0x3E0, SERVER_REPLY = 0x380,
        SERVER_KNOWN = 0x3C0;

    private final InterceptorManager im;
    private final int requestId;
    private final String operation;
    final boolean responseExpected;
    /**
     * point must hold one of the constants above, because allow shifts 1 by it.
     */
    int point, started;
    boolean slotsSet;
    org.omg.CORBA.Object target;
    IOR ior;
    /**
     * slots must be set before get_slot or set_slot, which index into it; its length fixes the
     * range of valid slot ids.
     */
    Any[] slots, savedSlots;
    List requestContexts = new ArrayList(), replyContexts = new ArrayList();
    Throwable outcome, exception;
    org.omg.CORBA.Object forward;
    private short replyStatus;
    byte[] objectId, adapterId;
    String[] ids;

    RequestInfoImpl(InterceptorManager im, boolean client, int requestId, String operation, boolean responseExpected) {
        this.im = im;
        // Each side starts at its first interception point.
        this.point = client ? SEND_REQUEST : RECEIVE_REQUEST_SERVICE_CONTEXTS;
        this.requestId = requestId;
        this.operation = operation;
        this.responseExpected = responseExpected;
    }

    static List toList(com.ibm.CORBA.iiop.ServiceContext[] sc) {
        List l = new ArrayList();
        // A null array gives an empty list, and each entry is copied into an IOP ServiceContext.
        for (int i = 0; sc != null && i < sc.length; i++)
            l.add(new ServiceContext(sc[i].getId(), sc[i].getData()));
        return l;
    }

    private static com.ibm.CORBA.iiop.ServiceContext[] join(com.ibm.CORBA.iiop.ServiceContext[] sc, List l) {
        // A null sc counts as empty. The result keeps sc's entries first, then the list's in
        // order: for example 2 ORB contexts and 1 added context give an array of 3.
        int n = sc == null ? 0 : sc.length;
        com.ibm.CORBA.iiop.ServiceContext[] all = new com.ibm.CORBA.iiop.ServiceContext[n + l.size()];
        if (n > 0)
            System.arraycopy(sc, 0, all, 0, n);
        for (int i = 0; i < l.size(); i++) {
            ServiceContext c = (ServiceContext) l.get(i);
            all[n + i] = com.ibm.CORBA.iiop.ORB.createServiceContext(c.context_id, c.context_data);
        }
        return all;
    }

    /** sc (may be null) followed by the service contexts the interceptors added to the request. */
    public com.ibm.CORBA.iiop.ServiceContext[] addRequestContexts(com.ibm.CORBA.iiop.ServiceContext[] sc) {
        return join(sc, requestContexts);
    }

    /** sc (may be null) followed by the service contexts the interceptors added to the reply. */
    public com.ibm.CORBA.iiop.ServiceContext[] addReplyContexts(com.ibm.CORBA.iiop.ServiceContext[] sc) {
        return join(sc, replyContexts);
    }

    void setReplyContexts(com.ibm.CORBA.iiop.ServiceContext[] sc) {
        replyContexts = toList(sc);
    }

    void setOutcome(Throwable t) {
        outcome = t;
        // A ForwardRequest yields a forward reference and no exception. Any other throwable is
        // kept as the exception.
        forward = t instanceof ForwardRequest ? ((ForwardRequest) t).forward : null;
        exception = forward == null ? t : null;
        // null gives SUCCESSFUL, a ForwardRequest LOCATION_FORWARD, a CORBA SystemException
        // SYSTEM_EXCEPTION, and anything else USER_EXCEPTION.
        replyStatus = t == null ? SUCCESSFUL.value : forward != null ? LOCATION_FORWARD.value
            : t instanceof SystemException ? SYSTEM_EXCEPTION.value : USER_EXCEPTION.value;
    }

    private void allow(int points) {
        // For example, at RECEIVE_REPLY (2) the bit is 4, which CLIENT_REPLY (0x1C) contains, so
        // the call is allowed; at SEND_REQUEST (0) the bit is 1, which 0x1C lacks, so
        // BAD_INV_ORDER is thrown.
        if ((points & (1 << point)) == 0)
            throw new BAD_INV_ORDER("not valid at this interception point", 1330446350, CompletionStatus.COMPLETED_NO);
    }

    private static NO_RESOURCES noResources() {
        return new NO_RESOURCES("not available with stream-based stubs", 1330446337, CompletionStatus.COMPLETED_NO);
    }

    static NO_IMPLEMENT notOffered() {
        return new NO_IMPLEMENT("not offered", 1229125922, CompletionStatus.COMPLETED_NO);
    }

    public int request_id() { return requestId; }
    public String operation() { return operation; }
    public Parameter[] arguments() { throw noResources(); }
    public TypeCode[] exceptions() { throw noResources(); }
    public String[] contexts() { throw noResources(); }
    public String[] operation_context() { throw noResources(); }
    public Any result() { throw noResources(); }
    public boolean response_expected() { return responseExpected; }
    public short sync_scope() { return (short) (responseExpected ? 3 : 1); }

    public short reply_status() {
        allow(CLIENT_REPLY | SERVER_REPLY);
        return replyStatus;
    }

    public org.omg.CORBA.Object forward_reference() {
        // allow(0) always throws, so the call is legal only when a forward reference was recorded.
        if (forward == null)
            allow(0);
        return forward;
    }

    public Any get_slot(int id) throws InvalidSlot {
        // Out-of-range ids raise InvalidSlot. An unset slot yields a new empty Any rather than
        // null.
        if (id < 0 || id >= slots.length)
            throw new InvalidSlot("slot " + id);
        return slots[id] == null ? im.orb.create_any() : slots[id];
    }

    public void set_slot(int id, Any data) throws InvalidSlot {
        allow(SERVER);
        // Called only for its bounds check, so a bad id throws InvalidSlot before anything is
        // stored.
        get_slot(id);
        slots[id] = data;
    }

    public ServiceContext get_request_service_context(int id) {
        // Allowed at every point; a missing id throws BAD_PARAM from find rather than returning
        // null.
        return find(requestContexts, id);
    }

    public ServiceContext get_reply_service_context(int id) {
        allow(CLIENT_REPLY | SERVER_REPLY);
        return find(replyContexts, id);
    }

    private static ServiceContext find(List l, int id) {
        for (int i = 0; i < l.size(); i++)
            if (((ServiceContext) l.get(i)).context_id == id)
                return (ServiceContext) l.get(i);
        // Reached only when no entry has the id.
        throw new BAD_PARAM("no service context " + id, 1330446362, CompletionStatus.COMPLETED_NO);
    }

    public void add_request_service_context(ServiceContext sc, boolean replace) {
        // Request contexts can be added only in send_request, before the request is sent.
        allow(1 << SEND_REQUEST);
        add(requestContexts, sc, replace);
    }

    public void add_reply_service_context(ServiceContext sc, boolean replace) {
        // Allowed at every server point, including those before the reply.
        allow(SERVER);
        add(replyContexts, sc, replace);
    }

    private static void add(List l, ServiceContext sc, boolean replace) {
        // Ids are matched by linear search, so the list holds at most one context per id.
        for (int i = 0; i < l.size(); i++)
            if (((ServiceContext) l.get(i)).context_id == sc.context_id) {
                // A duplicate id without replace is refused and the list is left unchanged.
                if (!replace)
                    throw new BAD_INV_ORDER("service context " + sc.context_id + " exists", 1330446351,
                                            CompletionStatus.COMPLETED_NO);
                // A replacement keeps the old entry's position.
                l.set(i, sc);
                return;
            }
        l.add(sc);
    }

    public org.omg.CORBA.Object target() {
        allow(CLIENT);
        return target;
    }

    public org.omg.CORBA.Object effective_target() {
        allow(CLIENT);
        // When ior is set it is the effective target, otherwise the original target is.
        return ior == null ? target : im.orb.IORToObject(ior);
    }

    public TaggedProfile effective_profile() {
        allow(CLIENT);
        // Writes the IOR into a CDR stream and reads it back as an IOP IOR, so its first tagged
        // profile can be returned in IDL form.
        CDROutputStream out = (CDROutputStream) im.orb.create_output_stream();
        (ior == null ? im.orb.objectToIOR(target) : ior).write(out);
        return org.omg.IOP.IORHelper.read(out.create_input_stream()).profiles[0];
    }

    public Any received_exception() {
        allow(1 << RECEIVE_EXCEPTION);
        return exceptionAny();
    }

    public String received_exception_id() {
        allow(1 << RECEIVE_EXCEPTION);
        return exceptionId(exception);
    }

    public Any sending_exception() {
        allow(1 << SEND_EXCEPTION);
        return exceptionAny();
    }

    private static String exceptionId(Throwable t) {
        // A user exception carries its own repository id.
        if (t instanceof ApplicationException)
            return ((ApplicationException) t).getId();
        String n = t.getClass().getName();
        // substring(14) removes the 14-character package prefix, so org.omg.CORBA.BAD_PARAM gives
        // IDL:omg.org/CORBA/BAD_PARAM:1.0, while a class a.b.C gives IDL:a/b/C:1.0.
        return t instanceof SystemException && n.startsWith("org.omg.CORBA.")
            ? "IDL:omg.org/CORBA/" + n.substring(14) + ":1.0" : "IDL:" + n.replace('.', '/') + ":1.0";
    }

    /** A system exception in an Any; a user exception, whose type the stream-based stubs hide, as UNKNOWN. */
    private Any exceptionAny() {
        SystemException e = exception instanceof SystemException ? (SystemException) exception
            : new org.omg.CORBA.UNKNOWN(exceptionId(exception), 1330446337, CompletionStatus.COMPLETED_MAYBE);
        com.ibm.rmi.corba.ORB orb = im.orb;
        // The TypeCode describes a system exception as its repository id followed by minor and
        // completed. The writes below follow that same order, so read_value can fill the Any from
        // the stream.
        TypeCode tc = orb.create_exception_tc(exceptionId(e), e.getClass().getSimpleName(), new StructMember[] {
            new StructMember("minor", orb.get_primitive_tc(TCKind.tk_ulong), null),
            new StructMember("completed", orb.create_enum_tc("IDL:omg.org/CORBA/CompletionStatus:1.0", "CompletionStatus",
                new String[] {"COMPLETED_YES", "COMPLETED_NO", "COMPLETED_MAYBE"}), null)});
        OutputStream out = orb.create_output_stream();
        out.write_string(exceptionId(e));
        out.write_ulong(e.minor);
        out.write_ulong(e.completed.value());
        Any a = orb.create_any();
        // The stream holds exactly the values the TypeCode describes, so the Any takes its whole
        // content from it.
        a.read_value(out.create_input_stream(), tc);
        return a;
    }

    public byte[] object_id() {
        // Not allowed in receive_request_service_contexts, because these values are filled in only
        // once the servant is known.
        allow(SERVER_KNOWN);
        return objectId;
    }

    public byte[] adapter_id() {
        allow(SERVER_KNOWN);
        return adapterId;
    }

    public String target_most_derived_interface() {
        allow(SERVER_KNOWN);
        // The first repository id is taken as the most derived one.
        return ids[0];
    }

    public boolean target_is_a(String id) {
        allow(SERVER_KNOWN);
        return Arrays.asList(ids).contains(id);
    }

    /**
     * These operations always throw NO_IMPLEMENT, at every point.
     */
    public TaggedComponent get_effective_component(int id) { throw notOffered(); }
    public TaggedComponent[] get_effective_components(int id) { throw notOffered(); }
    public Policy get_request_policy(int type) { throw notOffered(); }
    public Policy get_server_policy(int type) { throw notOffered(); }
    public String server_id() { throw notOffered(); }
    public String orb_id() { throw notOffered(); }
    public String[] adapter_name() { throw notOffered(); }
}

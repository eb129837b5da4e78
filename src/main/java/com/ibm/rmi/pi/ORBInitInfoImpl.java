/*
 * Is handed to ORB initializers while the ORB is being set up, and lets them add client, server
 * and IOR interceptors to the InterceptorManager's lists, take slot ids, and register initial
 * references and policy factories with the ORB. Every method first calls orb(), which throws
 * OBJECT_NOT_EXIST once done is true, so this object can be used only while initialization runs.
 * ORB InvalidName errors are turned into the ORBInitInfo InvalidName, which carries the requested
 * id.
 */
package com.ibm.rmi.pi;

import com.ibm.CORBA.ras.ORBRas;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ORBInitInfoImpl extends LocalObject implements ORBInitInfo
{
    private final InterceptorManager im;
    /**
     * Once true, every method of this object fails through orb().
     */
    boolean done;

    ORBInitInfoImpl(InterceptorManager im) {
        this.im = im;
    }

    private com.ibm.rmi.iiop.ORB orb() {
        if (done)
            throw new OBJECT_NOT_EXIST("ORBInitInfo used after ORB.init", 1330446338, CompletionStatus.COMPLETED_NO);
        return (com.ibm.rmi.iiop.ORB) im.orb;
    }

    public String[] arguments() {
        String[] args = orb().getArguments();
        // An ORB with no arguments gives an empty array, never null.
        return args == null ? new String[0] : args;
    }

    public String orb_id() {
        // Called only for the done check; the ORB id returned is always the empty string.
        orb();
        return "";
    }

    public CodecFactory codec_factory() {
        try {
            return (CodecFactory) orb().resolve_initial_references("CodecFactory");
        }
        catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            // A missing CodecFactory is logged and then reported as INTERNAL, since codec_factory
            // declares no checked exception.
            ORBRas.orbTrcLogger.exception(4104L, this, "codec_factory:47", e);
            throw new org.omg.CORBA.INTERNAL(e.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }
    }

    public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
        // A null object is refused with BAD_PARAM even before the done check.
        if (obj == null)
            throw new BAD_PARAM("null reference for " + id, 1330446360, CompletionStatus.COMPLETED_NO);
        try {
            // An empty or null id takes the same path as an ORB InvalidName, so the caller gets
            // InvalidName(id).
            if (id == null || id.length() == 0)
                throw new org.omg.CORBA.ORBPackage.InvalidName();
            orb().register_initial_reference(id, obj);
        }
        catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(id);
        }
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        try {
            return orb().resolve_initial_references(id);
        }
        catch (org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new InvalidName(id);
        }
    }

    public void add_client_request_interceptor(ClientRequestInterceptor i) throws DuplicateName {
        orb();
        // InterceptorManager.add receives the list to add to and may throw DuplicateName.
        im.add(im.clientInterceptors, i);
    }

    public void add_server_request_interceptor(ServerRequestInterceptor i) throws DuplicateName {
        orb();
        im.add(im.serverInterceptors, i);
    }

    public void add_ior_interceptor(IORInterceptor i) throws DuplicateName {
        orb();
        im.add(im.iorInterceptors, i);
    }

    public int allocate_slot_id() {
        orb();
        // Slot ids are handed out in sequence starting from slotCount: the first call returns 0,
        // the next 1, and so on. The counter is read and incremented without a lock.
        return im.slotCount++;
    }

    public void register_policy_factory(int type, PolicyFactory factory) {
        // Delegates straight to the ORB after the done check, with no check of its own on type or
        // factory.
        orb().register_policy_factory(type, factory);
    }
}

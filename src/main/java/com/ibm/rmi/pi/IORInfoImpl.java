/*
 * Collects the tagged components that IOR interceptors add while an IOR is built; the interceptor
 * manager reads the list afterwards. Policy questions always raise INV_POLICY, and the
 * object-reference template calls raise the exception that RequestInfoImpl.notOffered returns.
 */
package com.ibm.rmi.pi;

import java.util.ArrayList;
import java.util.List;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.ObjectReferenceFactory;
import org.omg.PortableInterceptor.ObjectReferenceTemplate;

public class IORInfoImpl extends LocalObject implements IORInfo
{
    /**
     * Components in the order they were added; read by InterceptorManager.getIORComponents.
     */
    final List components = new ArrayList();

    /** The ORB's objects carry no policies that IOR interceptors could ask for. */
    public Policy get_effective_policy(int type) {
        throw new org.omg.CORBA.INV_POLICY("policy type " + type, 1330446338, CompletionStatus.COMPLETED_NO);
    }

    public void add_ior_component(TaggedComponent c) {
        components.add(c);
    }

    public void add_ior_component_to_profile(TaggedComponent c, int profileId) {
        // Only the IIOP profile tag is accepted; components for it go into the same list as
        // add_ior_component, so the result does not show which profile they were meant for.
        if (profileId != TAG_INTERNET_IOP.value)
            throw new org.omg.CORBA.BAD_PARAM("profile " + profileId, 1330446365, CompletionStatus.COMPLETED_NO);
        components.add(c);
    }

    public int manager_id() { throw RequestInfoImpl.notOffered(); }
    public short state() { throw RequestInfoImpl.notOffered(); }
    public ObjectReferenceTemplate adapter_template() { throw RequestInfoImpl.notOffered(); }
    public ObjectReferenceFactory current_factory() { throw RequestInfoImpl.notOffered(); }
    public void current_factory(ObjectReferenceFactory f) { throw RequestInfoImpl.notOffered(); }
}

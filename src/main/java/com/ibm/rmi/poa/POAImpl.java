/*
 * Serves as the ORB's single root POA. activeObjects maps ObjectKey(2, oid) to the servant for
 * dispatch, and servantIds maps each servant, compared by identity, to its id. Both are changed
 * together while holding this object's lock, so a servant and its id stay paired. References are
 * built as IORs that name this ORB's server host and port, with a ClientDelegate bound to
 * subcontract 2. The constructor stores itself in that subcontract so that setDelegate and
 * dispatch can find it through the registry.
 */
package com.ibm.rmi.poa;

import com.ibm.CORBA.iiop.ClientDelegate;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServerDelegate;
import com.ibm.CORBA.ras.ORBRas;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.*;
import org.omg.PortableServer.POAPackage.*;

/**
 * The RootPOA, with its fixed policies: ORB_CTRL_MODEL, TRANSIENT, SYSTEM_ID,
 * UNIQUE_ID, RETAIN, USE_ACTIVE_OBJECT_MAP_ONLY, IMPLICIT_ACTIVATION. Its
 * objects are served by subcontract 2, whose object key holds the object id.
 * Child POAs, servant managers and adapter activators are not offered.
 */
public class POAImpl extends LocalObject implements POA
{
    protected final com.ibm.rmi.iiop.ORB orb;
    protected final String name;
    final POAManagerImpl manager = new POAManagerImpl();
    private final POAServerDelegate subcontract;
    private final ServantDelegate delegate = new ServantDelegate(this);
    /**
     * Lookups build a new ObjectKey for the same oid, so finding an entry depends on ObjectKey's
     * equals and hashCode comparing content.
     */
    private final Hashtable activeObjects = new Hashtable();
    /**
     * Compares servants by identity, not equals. Its values are private copies of the ids.
     */
    private final IdentityHashMap servantIds = new IdentityHashMap();

    protected POAImpl(com.ibm.rmi.iiop.ORB orb, String name) {
        this.orb = orb;
        this.name = name;
        subcontract = (POAServerDelegate) orb.getSubcontractRegistry().getServerSubcontract(2);
        // The last POAImpl created with this ORB is the one that subcontract 2 holds.
        subcontract.poa = this;
    }

    public static POA createRootPOA(com.ibm.rmi.iiop.ORB orb) {
        return new POAImpl(orb, "RootPOA");
    }

    /** orb.set_delegate: gives a servant the delegate of the ORB's RootPOA. */
    public static void setDelegate(com.ibm.rmi.iiop.ORB orb, Object servant) {
        if (!(servant instanceof Servant)) {
            BAD_PARAM e = new BAD_PARAM("set_delegate: not a Servant", 1229124117, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, POAImpl.class.getName(), "setDelegate:51", e);
            throw e;
        }
        ((Servant) servant)._set_delegate(((POAServerDelegate) orb.getSubcontractRegistry().getServerSubcontract(2)).poa.delegate);
    }

    private static NO_IMPLEMENT notOffered(String op) {
        NO_IMPLEMENT e = new NO_IMPLEMENT(op + " not implemented", 1229125940, CompletionStatus.COMPLETED_NO);
        ORBRas.orbTrcLogger.exception(4104L, POAImpl.class.getName(), "notOffered:58", e);
        return e;
    }

    Servant lookup(ObjectKey key) {
        // Not synchronized, but Hashtable locks each call on its own.
        return (Servant) activeObjects.get(key);
    }

    synchronized byte[] idOf(Servant servant) {
        return (byte[]) servantIds.get(servant);
    }

    /** A reference to the object oid of this POA; local to this ORB when its servant is given. */
    org.omg.CORBA.Object reference(byte[] oid, Servant servant) {
        // The first id from _all_interfaces is used as the reference's type id.
        return reference(oid, servant._all_interfaces(this, oid)[0], servant);
    }

    private org.omg.CORBA.Object reference(byte[] oid, String intf, Servant servant) {
        com.ibm.CORBA.iiop.Profile p = orb.getTransportManager().getServerIIOPProfile();
        // The object key holds subcontract 2 and the oid, and the host and port come from the
        // ORB's server IIOP profile.
        com.ibm.rmi.IOR ior = new com.ibm.rmi.IOR(orb, intf, p.getHost(), p.getPort(), new ObjectKey(2, oid), null);
        ClientDelegate d = new ClientDelegate();
        // servant is null for create_reference and create_reference_with_id.
        d.setOrb(orb, ior, servant, subcontract);
        ObjectImpl ref = new com.ibm.org.omg.CORBA._ObjectStub();
        ref._set_delegate(d);
        // Stringifying the IOR is done only when trace logging is on.
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "reference:82", ior.stringify());
        return ref;
    }

    /** The object id in a reference made by this POA, else WrongAdapter. */
    private byte[] oidOf(org.omg.CORBA.Object reference) throws WrongAdapter {
        com.ibm.CORBA.iiop.Profile p = orb.objectToIOR(reference).getProfile();
        ObjectKey key = p.getObjectKeyObject();
        // A key of another subcontract, or a port other than this ORB's server port, is rejected;
        // the host is not compared.
        if (key.getSubcontractId() != 2 || p.getPort() != orb.getTransportManager().getServerIIOPProfile().getPort())
            throw new WrongAdapter();
        return key.getUserKey();
    }

    public POA create_POA(String name, POAManager manager, org.omg.CORBA.Policy[] policies) throws AdapterAlreadyExists, InvalidPolicy {
        throw notOffered("create_POA()");
    }

    public POA find_POA(String name, boolean activate_it) throws AdapterNonExistent {
        throw notOffered("find_POA()");
    }

    public void destroy(boolean etherealize_objects, boolean wait_for_completion) {
        throw notOffered("destroy()");
    }

    public ThreadPolicy create_thread_policy(ThreadPolicyValue value) {
        throw notOffered("create_thread_policy()");
    }

    public LifespanPolicy create_lifespan_policy(LifespanPolicyValue value) {
        throw notOffered("create_lifespan_policy()");
    }

    public IdUniquenessPolicy create_id_uniqueness_policy(IdUniquenessPolicyValue value) {
        throw notOffered("create_id_uniqueness_policy()");
    }

    public IdAssignmentPolicy create_id_assignment_policy(IdAssignmentPolicyValue value) {
        throw notOffered("create_id_assignment_policy()");
    }

    public ImplicitActivationPolicy create_implicit_activation_policy(ImplicitActivationPolicyValue value) {
        throw notOffered("create_implicit_activation_policy()");
    }

    public ServantRetentionPolicy create_servant_retention_policy(ServantRetentionPolicyValue value) {
        throw notOffered("create_servant_retention_policy()");
    }

    public RequestProcessingPolicy create_request_processing_policy(RequestProcessingPolicyValue value) {
        throw notOffered("create_request_processing_policy()");
    }

    public String the_name() {
        return name;
    }

    public POA the_parent() {
        return null;
    }

    public POA[] the_children() {
        return new POA[0];
    }

    public POAManager the_POAManager() {
        return manager;
    }

    public AdapterActivator the_activator() {
        throw notOffered("the_activator()");
    }

    public void the_activator(AdapterActivator activator) {
        throw notOffered("the_activator()");
    }

    public ServantManager get_servant_manager() throws WrongPolicy {
        throw new WrongPolicy();
    }

    public void set_servant_manager(ServantManager manager) throws WrongPolicy {
        throw new WrongPolicy();
    }

    public Servant get_servant() throws NoServant, WrongPolicy {
        throw new WrongPolicy();
    }

    public void set_servant(Servant servant) throws WrongPolicy {
        throw new WrongPolicy();
    }

    public byte[] activate_object(Servant servant) throws ServantAlreadyActive, WrongPolicy {
        // SYSTEM_ID: the POA makes the id itself.
        byte[] oid = ServerDelegate.newKey();
        activate(oid, servant);
        return oid;
    }

    public void activate_object_with_id(byte[] oid, Servant servant) throws ServantAlreadyActive, ObjectAlreadyActive, WrongPolicy {
        // The object check and the activation happen under one lock, so two threads cannot
        // activate the same id; activate takes the same lock again, which is reentrant.
        synchronized (this) {
            if (activeObjects.containsKey(new ObjectKey(2, oid)))
                throw new ObjectAlreadyActive();
            activate(oid, servant);
        }
    }

    public synchronized void deactivate_object(byte[] oid) throws ObjectNotActive, WrongPolicy {
        // Removing the object also frees its servant, so the servant can be activated again later.
        Servant servant = (Servant) activeObjects.remove(new ObjectKey(2, oid));
        if (servant == null)
            throw new ObjectNotActive();
        servantIds.remove(servant);
    }

    public org.omg.CORBA.Object create_reference(String intf) throws WrongPolicy {
        // The new reference has a fresh id and no servant; no object is activated.
        return reference(ServerDelegate.newKey(), intf, null);
    }

    public org.omg.CORBA.Object create_reference_with_id(byte[] oid, String intf) {
        // The reference gets a copy, so later changes to the caller's array do not reach it.
        return reference(oid.clone(), intf, null);
    }

    public byte[] servant_to_id(Servant servant) throws ServantNotActive, WrongPolicy {
        byte[] oid;
        synchronized (this) {
            // IMPLICIT_ACTIVATION: an inactive servant is activated with a new id, and later calls
            // return that same id, so ServantNotActive is never thrown.
            oid = idOf(servant);
            if (oid == null)
                put(oid = ServerDelegate.newKey(), servant);
        }
        // A copy is returned, so callers cannot change the stored id.
        return oid.clone();
    }

    public org.omg.CORBA.Object servant_to_reference(Servant servant) throws ServantNotActive, WrongPolicy {
        byte[] oid = servant_to_id(servant);
        // Activates the servant implicitly through servant_to_id before building the reference.
        return reference(oid, servant);
    }

    public Servant reference_to_servant(org.omg.CORBA.Object reference) throws ObjectNotActive, WrongPolicy, WrongAdapter {
        // Throws WrongAdapter for a foreign reference before any lookup is made.
        return id_to_servant(oidOf(reference));
    }

    public byte[] reference_to_id(org.omg.CORBA.Object reference) throws WrongAdapter, WrongPolicy {
        return oidOf(reference);
    }

    public Servant id_to_servant(byte[] oid) throws ObjectNotActive, WrongPolicy {
        Servant servant = lookup(new ObjectKey(2, oid));
        if (servant == null)
            throw new ObjectNotActive();
        return servant;
    }

    public org.omg.CORBA.Object id_to_reference(byte[] oid) throws ObjectNotActive, WrongPolicy {
        // An inactive id throws ObjectNotActive before any reference is built.
        return reference(oid, id_to_servant(oid));
    }

    public byte[] id() {
        // Encoded with the platform default charset.
        return name.getBytes();
    }

    private synchronized void activate(byte[] oid, Servant servant) throws ServantAlreadyActive {
        // UNIQUE_ID: a servant may have only one id at a time.
        if (servantIds.containsKey(servant))
            throw new ServantAlreadyActive();
        put(oid, servant);
    }

    private synchronized void put(byte[] oid, Servant servant) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "put:219", servant.getClass().getName());
        // Servants are given this POA's delegate when activated.
        servant._set_delegate(delegate);
        // Stores a copy, so the caller's array can change without breaking the pairing.
        servantIds.put(servant, oid.clone());
        // An entry for the same oid is overwritten, because put does not check for one;
        // activate_object_with_id checks before calling it.
        activeObjects.put(new ObjectKey(2, oid), servant);
    }
}

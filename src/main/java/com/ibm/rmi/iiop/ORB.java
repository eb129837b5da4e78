/*
 * Adds the IIOP transport layer to the base ORB. It provides a lazily created transport manager,
 * detection of references that point back at this ORB's own listener, and a cached service context
 * announcing the stream format version. The remaining methods re-declare superclass members and
 * pass straight through to them, while subclasses supply the output stream factories.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.ThreadPool;
import org.omg.CORBA.portable.ObjectImpl;

public abstract class ORB extends com.ibm.rmi.corba.ORB
{
    protected TransportManager transportManager;
    /**
     * Created on the first call, under the ORB's lock, and reused afterwards.
     */
    public synchronized TransportManager getTransportManager() {
        if (transportManager == null)
            transportManager = new TransportManager(this);
        return transportManager;
    }

    private ServiceContext streamFormatVersionCtx;

    /**
     * The servant object of an IOR that names this ORB's own listener, else null.
     */
    public org.omg.CORBA.Object lookupLocalObject(Class stubClass, Class expectedType, IOR ior, ObjectKey objectKey) {
        // Reads the field directly, so until getTransportManager has run, no reference counts as
        // local.
        com.ibm.CORBA.iiop.Profile local = transportManager == null ? null : transportManager.getLocalProfile();
        com.ibm.CORBA.iiop.Profile p = ior.getProfile();
        // Local means the profile's port equals the listener's and the host names match ignoring
        // case.
        if (local == null || p == null || local.getPort() != p.getPort() || !local.getHost().equalsIgnoreCase(p.getHost()))
            return null;
        com.ibm.CORBA.iiop.ServerSubcontract sc = getSubcontractRegistry().getServerSubcontract(objectKey);
        // A key with no server subcontract, no servant, or a servant that is not a CORBA object
        // yields null.
        Object servant = sc == null ? null : sc.getServant(objectKey);
        return servant instanceof org.omg.CORBA.Object ? (org.omg.CORBA.Object) servant : null;
    }

    public void set_delegate(Object servant) { com.ibm.rmi.poa.POAImpl.setDelegate(this, servant); }

    /**
     * Built once and cached; synchronized so that concurrent callers share one context.
     */
    protected synchronized ServiceContext getStreamFormatVersionCtx() {
        if (streamFormatVersionCtx == null) {
            com.ibm.CORBA.iiop.CDROutputStream out = newOutputStream();
            // The context data is an encapsulation: a byte-order octet followed by the version
            // octet.
            out.putEndian();
            out.write_octet((byte) 2); // the highest stream format version this ORB writes
            streamFormatVersionCtx = com.ibm.CORBA.iiop.ORB.createServiceContext(
                org.omg.IOP.RMICustomMaxStreamFormat.value, out.toByteArray());
            // The stream buffer is released once its bytes have been taken into the context.
            out.releaseBuffer();
        }
        return streamFormatVersionCtx;
    }

    /**
     * These overrides keep the superclass behaviour unchanged and only re-declare its members in
     * this class.
     */
    protected ObjectImpl getCodeBaseServant(PartnerVersion version) { return super.getCodeBaseServant(version); }
    protected boolean getAllowUserInterrupt() { return super.getAllowUserInterrupt(); }
    protected int getBufferSize() { return super.getBufferSize(); }
    protected int getSocketQueueDepth() { return super.getSocketQueueDepth(); }
    protected int getFragmentSize() { return super.getFragmentSize(); }
    protected CodeSetComponentInfo getCodeSetComponentInfo() { return super.getCodeSetComponentInfo(); }
    protected ServiceContext getPartnerServiceCtx() { return super.getPartnerServiceCtx(); }
    protected ThreadPool getThreadPool() { return super.getThreadPool(); }
    public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws org.omg.CORBA.ORBPackage.InvalidName { super.register_initial_reference(id, obj); }
    public String[] getArguments() { return super.getArguments(); }
    /**
     * Subclasses pick the concrete stream types: a plain CDR stream, and GIOP streams for a
     * connection at its default or at a given version.
     */
    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream();
    protected abstract com.ibm.CORBA.iiop.IIOPOutputStream newOutputStream(Connection conn);
    protected abstract com.ibm.CORBA.iiop.IIOPOutputStream newOutputStream(Connection conn, byte major, byte minor);
}

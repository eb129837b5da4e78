package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.ThreadPool;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ObjectImpl;

public abstract class ORB extends com.ibm.rmi.corba.ORB
{
    protected TransportManager transportManager;
    public TransportManager getTransportManager() {
        throw new NO_IMPLEMENT("GAP ORB.getTransportManager");
    }

    public org.omg.CORBA.Object lookupLocalObject(Class stubClass, Class expectedType, IOR ior, ObjectKey objectKey) {
        throw new NO_IMPLEMENT("GAP ORB.lookupLocalObject");
    }

    protected ServiceContext getStreamFormatVersionCtx() {
        throw new NO_IMPLEMENT("GAP ORB.getStreamFormatVersionCtx");
    }

    protected ObjectImpl getCodeBaseServant(PartnerVersion version) { return super.getCodeBaseServant(version); }
    protected boolean getAllowUserInterrupt() { return super.getAllowUserInterrupt(); }
    protected int getBufferSize() { return super.getBufferSize(); }
    protected CodeSetComponentInfo getCodeSetComponentInfo() { return super.getCodeSetComponentInfo(); }
    protected ServiceContext getPartnerServiceCtx() { return super.getPartnerServiceCtx(); }
    protected ThreadPool getThreadPool() { return super.getThreadPool(); }
    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream();
    protected abstract com.ibm.CORBA.iiop.IIOPOutputStream newOutputStream(Connection conn);
    protected abstract com.ibm.CORBA.iiop.IIOPOutputStream newOutputStream(Connection conn, byte major, byte minor);
}

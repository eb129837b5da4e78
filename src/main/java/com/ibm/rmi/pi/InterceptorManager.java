package com.ibm.rmi.pi;

import java.util.List;
import org.omg.CORBA.NO_IMPLEMENT;

public class InterceptorManager extends com.ibm.CORBA.iiop.InterceptorManager
{
    public InterceptorManager(com.ibm.rmi.corba.ORB orb) {
        throw new NO_IMPLEMENT("GAP InterceptorManager.InterceptorManager");
    }

    public List runPreInit(List initializerNames) {
        throw new NO_IMPLEMENT("GAP InterceptorManager.runPreInit");
    }

    public void runPostInit(List initializers) {
        throw new NO_IMPLEMENT("GAP InterceptorManager.runPostInit");
    }

    public void initComplete(CurrentImpl piCurrent) {
        throw new NO_IMPLEMENT("GAP InterceptorManager.initComplete");
    }

    public boolean haveLocalClientInterceptors() {
        throw new NO_IMPLEMENT("GAP InterceptorManager.haveLocalClientInterceptors");
    }

    public boolean haveLocalServerInterceptors() {
        throw new NO_IMPLEMENT("GAP InterceptorManager.haveLocalServerInterceptors");
    }
}

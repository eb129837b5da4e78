package com.ibm.rmi.pi;

import com.ibm.CORBA.iiop.ClientDelegate;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ORB;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.PortableInterceptor.ForwardRequest;

public class LocalRequest
{
    public LocalRequest(ORB orb, IOR ior, String operation, ClientDelegate delegate, org.omg.CORBA.Object target) {
        throw new NO_IMPLEMENT("GAP LocalRequest.LocalRequest");
    }

    public void runRequestInterceptors1() throws ForwardRequest {
        throw new NO_IMPLEMENT("GAP LocalRequest.runRequestInterceptors1");
    }

    public void runRequestInterceptors2() throws ForwardRequest {
        throw new NO_IMPLEMENT("GAP LocalRequest.runRequestInterceptors2");
    }

    public void runResponseInterceptors() throws ForwardRequest {
        throw new NO_IMPLEMENT("GAP LocalRequest.runResponseInterceptors");
    }

    public void setException(Throwable ex) {
        throw new NO_IMPLEMENT("GAP LocalRequest.setException");
    }
}

/*
 * Abstract check for whether local client or local server interceptors exist.
 */
package com.ibm.CORBA.iiop;

public abstract class InterceptorManager
{
    public abstract boolean haveLocalClientInterceptors();
    public abstract boolean haveLocalServerInterceptors();
}

package com.ibm.rmi.util;

import java.lang.reflect.Method;
import org.omg.CORBA.NO_IMPLEMENT;

public class ProxyUtil
{
    public static Object invokeWithPrivilege(com.ibm.rmi.corba.ORB orb, Method method, Object[] args, Object servant) throws Throwable {
        throw new NO_IMPLEMENT("GAP ProxyUtil.invokeWithPrivilege");
    }

    public static Object invokeWithClassLoaders(com.ibm.rmi.corba.ORB orb, Method method, Object[] args, Object servant, Object proxy) throws Throwable {
        throw new NO_IMPLEMENT("GAP ProxyUtil.invokeWithClassLoaders");
    }
}

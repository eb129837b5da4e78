package com.ibm.rmi.corba;

/** Marks a stub whose local calls are never handed a proxy servant. */
public interface ProxyStub
{
}

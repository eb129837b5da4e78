/*
 * Implementors hand out the ObjectImpl stub that represents them through getStub.
 */
package com.ibm.CORBA.iiop;

import org.omg.CORBA.portable.ObjectImpl;

public interface DynamicStub
{
    ObjectImpl getStub();
}

/*
 * Client-side subcontract whose marshal yields the IOR of its object.
 */
package com.ibm.CORBA.iiop;

public interface ClientSubcontract
{
    IOR marshal();
}

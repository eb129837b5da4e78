/*
 * Abstract ORB delegate that is also a client subcontract and exposes its servant.
 */
package com.ibm.CORBA.iiop;

public abstract class Delegate extends org.omg.CORBA_2_3.portable.Delegate implements ClientSubcontract
{
    public abstract Object getCorbaServant();
}

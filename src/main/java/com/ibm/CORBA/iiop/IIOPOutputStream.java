package com.ibm.CORBA.iiop;

public abstract class IIOPOutputStream extends com.ibm.rmi.iiop.CDROutputStream
{

}

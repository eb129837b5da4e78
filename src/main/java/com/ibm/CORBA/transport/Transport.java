package com.ibm.CORBA.transport;

public interface Transport
{

}

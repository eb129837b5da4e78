package com.ibm.CORBA.transport;

public class ConnectionKey
{

}

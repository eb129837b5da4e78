package com.ibm.CORBA.iiop;

public class ServiceContext
{

}

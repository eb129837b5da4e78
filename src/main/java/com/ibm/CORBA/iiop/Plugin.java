package com.ibm.CORBA.iiop;

public interface Plugin
{

}

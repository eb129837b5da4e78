package com.ibm.rmi.corba;

public class ProxyStub
{

}

package com.ibm.rmi.corba;

public interface TypeCodeFactory
{

}

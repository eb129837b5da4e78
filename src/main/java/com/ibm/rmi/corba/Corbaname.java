package com.ibm.rmi.corba;

import org.omg.CORBA.NO_IMPLEMENT;

public class Corbaname extends Corbaloc
{
    public Corbaname(String url) {
        super(url);
        throw new NO_IMPLEMENT("GAP Corbaname.Corbaname");
    }
}

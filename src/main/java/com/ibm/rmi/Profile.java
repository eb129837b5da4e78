package com.ibm.rmi;

import com.ibm.rmi.iiop.Connection;
import org.omg.CORBA.NO_IMPLEMENT;

public class Profile extends com.ibm.CORBA.iiop.Profile
{
    public void setConnection(Connection connection) {
        throw new NO_IMPLEMENT("GAP Profile.setConnection");
    }
}

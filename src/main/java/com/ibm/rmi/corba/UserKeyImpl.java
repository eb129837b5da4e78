package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;
import org.omg.CORBA.NO_IMPLEMENT;

public class UserKeyImpl implements UserKey
{
    public UserKeyImpl(byte[] key) {
        throw new NO_IMPLEMENT("GAP UserKeyImpl.UserKeyImpl");
    }
}

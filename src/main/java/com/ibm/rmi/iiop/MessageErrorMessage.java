package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class MessageErrorMessage extends Message
{
    public MessageErrorMessage(byte major, byte minor) {
        throw new NO_IMPLEMENT("GAP MessageErrorMessage.MessageErrorMessage");
    }
}

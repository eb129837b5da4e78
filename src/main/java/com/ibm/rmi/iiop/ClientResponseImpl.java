package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ClientResponse;
import org.omg.CORBA.NO_IMPLEMENT;

public class ClientResponseImpl extends IIOPInputStream implements ClientResponse
{
    public ClientResponseImpl(Connection conn, byte[] buf, ReplyMessage msg, int offset) {
        super(conn, buf, msg, offset);
        throw new NO_IMPLEMENT("GAP ClientResponseImpl.ClientResponseImpl");
    }
}

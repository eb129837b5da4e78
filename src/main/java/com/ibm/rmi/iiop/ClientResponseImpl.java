/*
 * Wraps a received reply as a client response stream; building it applies the reply's service
 * contexts to the connection and stream.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.ClientResponse;

public class ClientResponseImpl extends IIOPInputStream implements ClientResponse
{
    public ClientResponseImpl(Connection conn, byte[] buf, ReplyMessage msg, int offset) {
        super(conn, buf, msg, offset);
        processServiceContexts(msg.getServiceContexts());
    }

    public ReplyMessage getReplyMessage() {
        return (ReplyMessage) getMessage();
    }
}

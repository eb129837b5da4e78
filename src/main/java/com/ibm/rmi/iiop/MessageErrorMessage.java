/*
 * A MessageError (type 6) message with request id 0 for the given GIOP version.
 */
package com.ibm.rmi.iiop;

public class MessageErrorMessage extends Message
{
    public MessageErrorMessage(byte major, byte minor) {
        super(6, 0, major, minor);
    }
}

package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class Message
{
    protected Message() {
    }

    public Message(byte major, byte minor) {
        throw new NO_IMPLEMENT("GAP Message.Message");
    }

    public static Message createMessage(byte[] buf, int offset) throws GIOPVersionException {
        throw new NO_IMPLEMENT("GAP Message.createMessage");
    }

    public byte getGIOPMajor() {
        throw new NO_IMPLEMENT("GAP Message.getGIOPMajor");
    }

    public byte getGIOPMinor() {
        throw new NO_IMPLEMENT("GAP Message.getGIOPMinor");
    }

    public int getRequestId() {
        throw new NO_IMPLEMENT("GAP Message.getRequestId");
    }

    public int getSize() {
        throw new NO_IMPLEMENT("GAP Message.getSize");
    }

    public int getType() {
        throw new NO_IMPLEMENT("GAP Message.getType");
    }

    public void setType(int type) {
        throw new NO_IMPLEMENT("GAP Message.setType");
    }

    public String getTypeName() {
        throw new NO_IMPLEMENT("GAP Message.getTypeName");
    }

    public boolean isFragmentToFollow() {
        throw new NO_IMPLEMENT("GAP Message.isFragmentToFollow");
    }

    public boolean preGIOP12() {
        throw new NO_IMPLEMENT("GAP Message.preGIOP12");
    }

    public void read(IIOPInputStream in) {
        throw new NO_IMPLEMENT("GAP Message.read");
    }

    public void write(IIOPOutputStream out) {
        throw new NO_IMPLEMENT("GAP Message.write");
    }
}

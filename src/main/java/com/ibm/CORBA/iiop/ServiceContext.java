package com.ibm.CORBA.iiop;

import org.omg.CORBA.portable.OutputStream;

/** A GIOP service context: an id and its encapsulated data. */
public abstract class ServiceContext
{
    protected int id;
    protected byte[] data;

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public void write(OutputStream out) {
        out.write_ulong(id);
        out.write_long(data.length);
        out.write_octet_array(data, 0, data.length);
    }
}

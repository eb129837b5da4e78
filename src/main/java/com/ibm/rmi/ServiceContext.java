/*
 * Builds a service context from a given id and data, or reads id, length and octets in the order
 * the inherited write uses.
 */
package com.ibm.rmi;

import org.omg.CORBA.portable.InputStream;

public class ServiceContext extends com.ibm.CORBA.iiop.ServiceContext
{
    public ServiceContext(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public ServiceContext(InputStream in) {
        id = in.read_ulong();
        // The length read is signed, so a negative value throws NegativeArraySizeException before
        // any octets are read.
        data = new byte[in.read_long()];
        in.read_octet_array(data, 0, data.length);
    }
}

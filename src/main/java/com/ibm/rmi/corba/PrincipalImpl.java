/*
 * Holds a principal's name as raw bytes, initially empty; the setter stores the given array
 * itself.
 */
package com.ibm.rmi.corba;

import org.omg.CORBA.Principal;

public class PrincipalImpl extends Principal
{
    private byte[] name = new byte[0];

    public void name(byte[] value) {
        name = value;
    }

    public byte[] name() {
        return name;
    }
}

/*
 * Supplies the raw user-key bytes that ServerDelegate places in an object key.
 */
package com.ibm.CORBA.iiop;

public interface UserKey
{
    byte[] getBytes();
}

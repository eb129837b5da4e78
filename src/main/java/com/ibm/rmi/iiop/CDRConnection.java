/*
 * Declares no members; its type is all it gives implementers.
 */
package com.ibm.rmi.iiop;

public interface CDRConnection
{

}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.rmi;

public class ClientGIOP
{

}

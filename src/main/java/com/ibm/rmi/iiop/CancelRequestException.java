/*
 * An unchecked exception type with no fields or constructors of its own.
 */
package com.ibm.rmi.iiop;

public class CancelRequestException extends RuntimeException
{

}

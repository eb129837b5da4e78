/*
 * Plugin type that adds no methods to Plugin.
 */
package com.ibm.CORBA.iiop;

public interface WLMPlugin extends Plugin
{

}

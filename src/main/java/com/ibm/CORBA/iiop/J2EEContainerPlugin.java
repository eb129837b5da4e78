/*
 * Plugin with checks on registering and unregistering value factories by repository id.
 */
package com.ibm.CORBA.iiop;

public interface J2EEContainerPlugin extends Plugin
{
    void checkRegister_value_factory(String repositoryID);
    void checkUnregister_value_factory(String repositoryID);
}

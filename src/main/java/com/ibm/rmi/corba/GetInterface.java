package com.ibm.rmi.corba;

import org.omg.PortableServer.Servant;

/**
 * _interface against a local servant: the POA servant's answer; the ORB has
 * no interface repository, so other servants answer nil as they do remotely.
 */
public class GetInterface extends SpecialMethod
{
    public org.omg.CORBA.Object execute(Object target) {
        return target instanceof Servant ? ((Servant) target)._get_interface_def() : null;
    }
}

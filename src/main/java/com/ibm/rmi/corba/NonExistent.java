package com.ibm.rmi.corba;

import org.omg.PortableServer.Servant;

/** _non_existent against a local servant: a connected servant exists unless a POA servant says otherwise. */
public class NonExistent extends SpecialMethod
{
    public boolean execute(Object target) {
        return target instanceof Servant && ((Servant) target)._non_existent();
    }
}

package com.ibm.rmi.corba;

import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableServer.Servant;

/** _is_a against a local servant: its repository ids, or the POA servant's own answer. */
public class IsA extends SpecialMethod
{
    public boolean execute(Object target, String repId) {
        if (target instanceof Servant)
            return ((Servant) target)._is_a(repId);
        if (repId.equals("IDL:omg.org/CORBA/Object:1.0"))
            return true;
        String[] ids = ((ObjectImpl) target)._ids();
        for (int i = 0; i < ids.length; i++)
            if (repId.equals(ids[i]))
                return true;
        return false;
    }
}

package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBase;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ObjectImpl;

public class FVDCodeBaseDelegate extends ObjectImpl implements CodeBase
{
    public static FVDCodeBaseDelegate createFVDCodeBaseDelegate(org.omg.CORBA.ORB orb, IOR ior) {
        throw new NO_IMPLEMENT("GAP FVDCodeBaseDelegate.createFVDCodeBaseDelegate");
    }

    public String[] _ids() {
        throw new NO_IMPLEMENT("GAP FVDCodeBaseDelegate._ids");
    }

    public FullValueDescription meta(String repositoryID) {
        throw new NO_IMPLEMENT("GAP FVDCodeBaseDelegate.meta");
    }
}

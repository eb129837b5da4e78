package com.ibm.rmi.io;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBaseOperations;
import org.omg.CORBA.NO_IMPLEMENT;

public class FVDCodeBaseImpl implements CodeBaseOperations
{
    public void setPartnerVersion(short major, short minor, short extended) {
        throw new NO_IMPLEMENT("GAP FVDCodeBaseImpl.setPartnerVersion");
    }

    public FullValueDescription meta(String repositoryID) {
        throw new NO_IMPLEMENT("GAP FVDCodeBaseImpl.meta");
    }
}

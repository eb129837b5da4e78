package com.ibm.org.omg.SendingContext;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;

public interface CodeBaseOperations
{
    FullValueDescription meta(String repositoryID);
}

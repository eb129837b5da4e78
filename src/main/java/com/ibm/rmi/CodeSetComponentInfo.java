package com.ibm.rmi;

import org.omg.CORBA.NO_IMPLEMENT;

public class CodeSetComponentInfo extends com.ibm.CORBA.iiop.CodeSetComponentInfo
{
    public CodeSetComponentInfo(int charCodeSet, int wcharCodeSet) {
        throw new NO_IMPLEMENT("GAP CodeSetComponentInfo.CodeSetComponentInfo");
    }
}

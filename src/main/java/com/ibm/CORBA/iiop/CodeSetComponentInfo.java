package com.ibm.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class CodeSetComponentInfo
{
    public CodeSetContext negotiate(com.ibm.rmi.CodeSetComponentInfo other) {
        throw new NO_IMPLEMENT("GAP CodeSetComponentInfo.negotiate");
    }

    public static class CodeSetContext
    {
        public int char_data;
        public int wchar_data;

        public void write(CDROutputStream out) {
            throw new NO_IMPLEMENT("GAP CodeSetContext.write");
        }
    }

}

package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class CodeSetMapping
{
    public static int mapFromJavaEncoding(String encoding) {
        throw new NO_IMPLEMENT("GAP CodeSetMapping.mapFromJavaEncoding");
    }

    public static String mapToJavaEncoding(int codeSet) {
        throw new NO_IMPLEMENT("GAP CodeSetMapping.mapToJavaEncoding");
    }
}

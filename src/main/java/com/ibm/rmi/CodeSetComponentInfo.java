package com.ibm.rmi;

import com.ibm.rmi.iiop.CodeSetMapping;
import org.omg.CORBA.portable.InputStream;

public class CodeSetComponentInfo extends com.ibm.CORBA.iiop.CodeSetComponentInfo
{
    /** The ORB's own sets: the given natives, converting to and from ISO 8859-1, UTF-8, UTF-16 and UCS-2. */
    public CodeSetComponentInfo(int charCodeSet, int wcharCodeSet) {
        charNative = charCodeSet;
        charConversion = others(charCodeSet, CodeSetMapping.UTF8, CodeSetMapping.ISO_8859_1);
        wcharNative = wcharCodeSet;
        wcharConversion = others(wcharCodeSet, CodeSetMapping.UTF16, CodeSetMapping.UCS2);
    }

    /** Reads the TAG_CODE_SETS component body. */
    public CodeSetComponentInfo(InputStream in) {
        read(in);
    }

    private static int[] others(int nativeSet, int first, int second) {
        if (nativeSet == first) return new int[] { second };
        if (nativeSet == second) return new int[] { first };
        return new int[] { first, second };
    }
}

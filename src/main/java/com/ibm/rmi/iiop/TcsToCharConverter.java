package com.ibm.rmi.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class TcsToCharConverter
{
    public static TcsToCharConverter getConverter(int codeSet) {
        throw new NO_IMPLEMENT("GAP TcsToCharConverter.getConverter");
    }

    public char[] convertFromByte(byte[] bytes) {
        throw new NO_IMPLEMENT("GAP TcsToCharConverter.convertFromByte");
    }

    public char[] convertFromChar(char[] chars, boolean littleEndian) {
        throw new NO_IMPLEMENT("GAP TcsToCharConverter.convertFromChar");
    }

    public int getMaxBytesPerChar() {
        throw new NO_IMPLEMENT("GAP TcsToCharConverter.getMaxBytesPerChar");
    }

    public boolean isByteOriented() {
        throw new NO_IMPLEMENT("GAP TcsToCharConverter.isByteOriented");
    }

    public boolean needToSwap(boolean littleEndian) {
        throw new NO_IMPLEMENT("GAP TcsToCharConverter.needToSwap");
    }
}

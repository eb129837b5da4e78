package com.ibm.rmi.iiop;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.INTERNAL;

/**
 * Converts between Java chars and one transmission code set. Byte-oriented sets go through a
 * Java charset; UCS-2 and UTF-16 travel as 16-bit units in the stream's byte order.
 */
public class TcsToCharConverter
{
    private final int codeSet;
    private final Charset charset;

    private TcsToCharConverter(int codeSet, Charset charset) {
        this.codeSet = codeSet;
        this.charset = charset;
    }

    private static final java.util.Map converters = new java.util.concurrent.ConcurrentHashMap();

    public static TcsToCharConverter getConverter(int codeSet) {
        TcsToCharConverter converter = (TcsToCharConverter) converters.get(Integer.valueOf(codeSet));
        if (converter == null) {
            converter = newConverter(codeSet);
            converters.put(Integer.valueOf(codeSet), converter);
        }
        return converter;
    }

    private static TcsToCharConverter newConverter(int codeSet) {
        if (codeSet == CodeSetMapping.UCS2 || codeSet == CodeSetMapping.UTF16) return new TcsToCharConverter(codeSet, null);
        String name = CodeSetMapping.mapToJavaEncoding(codeSet);
        try {
            return new TcsToCharConverter(codeSet, Charset.forName(name));
        } catch (RuntimeException e) {
            throw new INTERNAL("unsupported code set 0x" + Integer.toHexString(codeSet), 1229125044, CompletionStatus.COMPLETED_NO);
        }
    }

    public char[] convertFromByte(byte[] bytes) {
        try {
            CharBuffer chars = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            char[] result = new char[chars.remaining()];
            chars.get(result);
            return result;
        } catch (CharacterCodingException e) {
            throw new DATA_CONVERSION("bad data for code set 0x" + Integer.toHexString(codeSet), 1229125046, CompletionStatus.COMPLETED_NO);
        }
    }

    /** The bytes of s in this code set; DATA_CONVERSION when a char has no mapping. */
    public byte[] convertToByte(String s) {
        try {
            ByteBuffer bytes = charset.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).encode(CharBuffer.wrap(s));
            byte[] result = new byte[bytes.remaining()];
            bytes.get(result);
            return result;
        } catch (CharacterCodingException e) {
            throw new DATA_CONVERSION("char not in code set 0x" + Integer.toHexString(codeSet), 1229125047, CompletionStatus.COMPLETED_NO);
        }
    }

    /** UTF-16 data may start with a byte order mark: drop it, swapping when it says the other order. */
    public char[] convertFromChar(char[] chars, boolean littleEndian) {
        if (codeSet != CodeSetMapping.UTF16 || chars.length == 0 || (chars[0] != 0xFEFF && chars[0] != 0xFFFE)) return chars;
        char[] result = new char[chars.length - 1];
        for (int i = 0; i < result.length; i++) {
            char c = chars[i + 1];
            result[i] = chars[0] == 0xFEFF ? c : (char) ((c << 8) | (c >>> 8));
        }
        return result;
    }

    public int getMaxBytesPerChar() {
        if (charset == null) return codeSet == CodeSetMapping.UTF16 ? 4 : 2;
        return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
    }

    public boolean isByteOriented() {
        return charset != null;
    }

    /** 16-bit units are sent in the stream's byte order: swap when reading or writing little-endian. */
    public boolean needToSwap(boolean littleEndian) {
        return littleEndian;
    }
}

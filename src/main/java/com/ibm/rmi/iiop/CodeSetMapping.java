package com.ibm.rmi.iiop;

import java.nio.charset.Charset;

/** OSF code set registry ids and the Java encodings that carry them. */
public class CodeSetMapping
{
    public static final int ISO_8859_1 = 0x00010001;
    public static final int UCS2 = 0x00010100;
    public static final int UTF16 = 0x00010109;
    public static final int UTF8 = 0x05010001;

    private static final int[] ids = {
        ISO_8859_1, 0x00010002, 0x00010003, 0x00010004, 0x00010005, 0x00010006, 0x00010007, 0x00010008,
        0x00010009, 0x0001000f, 0x00010020, UCS2, UTF16, UTF8,
        0x10020025, 0x10020352, 0x100203af, 0x10020417, 0x100204e4 };
    private static final String[] names = {
        "ISO8859_1", "ISO8859_2", "ISO8859_3", "ISO8859_4", "ISO8859_5", "ISO8859_6", "ISO8859_7", "ISO8859_8",
        "ISO8859_9", "ISO8859_15", "ASCII", "UnicodeBigUnmarked", "UTF-16", "UTF8",
        "Cp037", "Cp850", "Cp943", "Cp1047", "Cp1252" };

    /** The OSF id of a Java encoding name, 0 if it has none. */
    public static int mapFromJavaEncoding(String encoding) {
        String wanted = canonical(encoding);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(encoding) || canonical(names[i]).equals(wanted)) return ids[i];
        }
        return 0;
    }

    /** The Java encoding name of an OSF id, null if unknown. */
    public static String mapToJavaEncoding(int codeSet) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == codeSet) return names[i];
        }
        return null;
    }

    private static String canonical(String encoding) {
        try {
            return Charset.forName(encoding).name();
        } catch (RuntimeException e) {
            return encoding.toUpperCase();
        }
    }
}

/*
 * Holds one side's native and conversion code sets for char and wchar data, reads and writes them
 * in a fixed CDR order, and negotiates transmission code sets against a peer's. negotiate runs
 * pick once for char data and once for wchar data. pick prefers the server's native set, then the
 * client's native set, then the first server conversion set the client also lists, and finally a
 * fallback.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.iiop.CodeSetMapping;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** CONV_FRAME::CodeSetComponentInfo: native and conversion code sets for char and wchar data. */
public class CodeSetComponentInfo
{
    protected int charNative;
    /**
     * Empty arrays rather than null, so contains and write work before read has filled them.
     */
    protected int[] charConversion = new int[0];
    protected int wcharNative;
    protected int[] wcharConversion = new int[0];

    /** Picks the transmission code sets for a client (this) calling a server (other) by the CORBA rules. */
    public CodeSetContext negotiate(com.ibm.rmi.CodeSetComponentInfo other) {
        CodeSetContext context = new CodeSetContext();
        // Char data falls back to UTF8 when pick finds no common set.
        context.char_data = pick(charNative, charConversion, other.charNative, other.charConversion, CodeSetMapping.UTF8);
        // A server wchar native of 0 gives 0 for wchar_data without negotiating; otherwise the
        // fallback is UTF16.
        context.wchar_data = other.wcharNative == 0 ? 0 : pick(wcharNative, wcharConversion, other.wcharNative, other.wcharConversion, CodeSetMapping.UTF16);
        return context;
    }

    private static int pick(int clientNative, int[] clientConversion, int serverNative, int[] serverConversion, int fallback) {
        // Example: client native A with conversions [B] and server native B; B is in the client's
        // list, so B is chosen.
        if (clientNative == serverNative || contains(clientConversion, serverNative)) return serverNative;
        // Example: client native A, server native C with conversions [A]; the server converts to
        // A, so A is chosen.
        if (contains(serverConversion, clientNative)) return clientNative;
        // Ties go by server order: the first server conversion set that also appears in the
        // client's list wins.
        for (int i = 0; i < serverConversion.length; i++) {
            if (contains(clientConversion, serverConversion[i])) return serverConversion[i];
        }
        return fallback;
    }

    private static boolean contains(int[] sets, int set) {
        for (int i = 0; i < sets.length; i++) {
            if (sets[i] == set) return true;
        }
        return false;
    }

    /**
     * Field order must match write: char native, the char conversion count and list, then the same
     * for wchar.
     */
    protected void read(InputStream in) {
        charNative = in.read_ulong();
        charConversion = readSets(in);
        wcharNative = in.read_ulong();
        wcharConversion = readSets(in);
    }

    private static int[] readSets(InputStream in) {
        // The count comes before the sets; a count of 0 gives an empty array.
        int[] sets = new int[in.read_ulong()];
        in.read_ulong_array(sets, 0, sets.length);
        return sets;
    }

    public void write(OutputStream out) {
        out.write_ulong(charNative);
        out.write_ulong(charConversion.length);
        out.write_ulong_array(charConversion, 0, charConversion.length);
        out.write_ulong(wcharNative);
        out.write_ulong(wcharConversion.length);
        out.write_ulong_array(wcharConversion, 0, wcharConversion.length);
    }

    /** CONV_FRAME::CodeSetContext, the body of the CodeSets service context. */
    public static class CodeSetContext
    {
        public int char_data;
        public int wchar_data;

        public CodeSetContext() {
        }

        /**
         * Reads char_data then wchar_data, the same order write uses.
         */
        public CodeSetContext(InputStream in) {
            char_data = in.read_ulong();
            wchar_data = in.read_ulong();
        }

        public void write(OutputStream out) {
            out.write_ulong(char_data);
            out.write_ulong(wchar_data);
        }
    }
}
